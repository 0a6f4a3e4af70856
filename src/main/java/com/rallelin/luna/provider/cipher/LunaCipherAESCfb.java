package com.rallelin.luna.provider.cipher;

import com.rallelin.luna.LunaException;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * JCE symmetric cipher implementation.
 * 
 */
public abstract class LunaCipherAESCfb extends LunaCipher {

	private static final int DEFAULT_IV_LENGTH = 16;

	protected LunaCipherAESCfb(long mechType) {
		super(mechType, "CFB", "NoPadding", 16, false);
	}

	/**
	 * Initializes the cipher in either ENCRYPT_MODE or DECRYPT_MODE
	 * 
	 * @param mode
	 *            can be Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE. Don't
	 *            call init with the mode as Cipher.WRAP_MODE or
	 *            Cipher.UNWRAP_MODE!
	 * @param key
	 *            key that gets wrapped or is used to unwrap a key
	 * @param paramSpec
	 *            algorithm parameters
	 * @param random
	 *            ignored
	 */
	@Override
	protected void engineInit(int mode, Key key,
			AlgorithmParameterSpec paramSpec, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException,
			ProviderException {
		// take the IV from the given parameters, if any
		if (paramSpec != null) {
			try {
				this.mAlgParams = AlgorithmParameters.getInstance("IV",
						"LunaProvider");
				this.mAlgParams.init(paramSpec);
			} catch (final NoSuchProviderException e) {
				// should never happen
				throw new LunaException("Could not find LunaProvider", e);
			} catch (final NoSuchAlgorithmException e) {
				// should never happen
				throw new LunaException("No IV implementation in LunaProvider",
						e);
			} catch (final InvalidParameterSpecException e) {
				throw new InvalidAlgorithmParameterException(
						"Parameter spec must be of type IvParameterSpec", e);
			}
		} else {
			this.mAlgParams = null;
		}

		engineInit(mode, key, random);
	}

	/**
	 * Initializes the cipher in either ENCRYPT_MODE or DECRYPT_MODE
	 * 
	 * @param mode
	 *            can be Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE. Don't
	 *            call init with the mode as Cipher.WRAP_MODE or
	 *            Cipher.UNWRAP_MODE!
	 * @param key
	 *            key that gets wrapped or is used to unwrap a key
	 * @param params
	 *            algorithm parameters
	 * @param random
	 *            ignored
	 */
	@Override
	protected void engineInit(int mode, Key key, AlgorithmParameters params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException, ProviderException {
		if (params != null) {
			try {
				// test the params and reject if not correct type
				params.getParameterSpec(IvParameterSpec.class);
			} catch (final InvalidParameterSpecException e) {
				throw new InvalidAlgorithmParameterException("Bad param spec",
						e);
			}
		}

		this.mAlgParams = params;

		// continue with the common initialization
		engineInit(mode, key, random);
	}

	/**
	 * Initializes this cipher
	 * 
	 * @param mode
	 *            can be Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE. Don't
	 *            call init with the mode as Cipher.WRAP_MODE or
	 *            Cipher.UNWRAP_MODE!
	 * @param key
	 *            key that gets wrapped or is used to unwrap a key
	 * @param random
	 *            the source of the IV made for encryption without parameters
	 */
	@Override
	protected void engineInit(int mode, Key key, SecureRandom random)
			throws InvalidKeyException, ProviderException {
		if (this.mAlgParams == null) {
			if (mode == Cipher.ENCRYPT_MODE) {
				try {
					final byte[] iv = new byte[DEFAULT_IV_LENGTH];
					(random != null ? random : new SecureRandom()).nextBytes(iv);
					this.mAlgParams = AlgorithmParameters.getInstance("IV",
							"LunaProvider");
					this.mAlgParams.init(new IvParameterSpec(iv));
				} catch (final NoSuchProviderException e) {
					// should never happen
					throw new LunaException("Could not find LunaProvider", e);
				} catch (final NoSuchAlgorithmException e) {
					// should never happen
					throw new LunaException(
							"No IV implementation in LunaProvider", e);
				} catch (final InvalidParameterSpecException e) {
					// should never happen - the random IV is an
					// IvParameterSpec
					throw new InvalidKeyException(
							"Could not initialize with default IV", e);
				}
			} else {
				throw new InvalidKeyException("Missing parameter spec");
			}
		}

		// call parent engineInit
		super.engineInit(mode, key, random);
	}
}
