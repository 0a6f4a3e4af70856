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
public class LunaCipherAESCbc extends LunaCipher {

	protected LunaCipherAESCbc(long mechType, String mode, String padding,
			int blocksize, boolean mustbeSinglepart) {
		super(mechType, mode, padding, blocksize, mustbeSinglepart);
	}

	public LunaCipherAESCbc() {
		super(4226L, "CBC", "NoPadding", 16, false);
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
	 *            random number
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
			} catch (final NoSuchAlgorithmException e) {
				throw new LunaException(
						"LunaCipherAESCbc.Caught NoSuchAlgorithmException: "
								+ e.getMessage());
			} catch (final NoSuchProviderException e) {
				throw new LunaException(
						"LunaCipherAESCbc.Caught NoSuchProviderException: "
								+ e.toString());
			}
			try {
				this.mAlgParams.init(paramSpec);
			} catch (final InvalidParameterSpecException e) {
				throw new InvalidAlgorithmParameterException(
						"LunaCipherAESCbc.Bad paramSpec." + e.getMessage());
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
	 *            random number
	 */
	@Override
	protected void engineInit(int mode, Key key, AlgorithmParameters params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException, ProviderException {
		if (params != null) {
			try {
				// make sure the parameters hold an IV
				params.getParameterSpec(IvParameterSpec.class);
			} catch (final InvalidParameterSpecException e) {
				throw new InvalidAlgorithmParameterException(
						"LunaCipherAESCbc.Bad params." + e.getMessage());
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
			// without parameters, only encryption can go on, with a
			// random IV
			if (mode == Cipher.ENCRYPT_MODE) {
				final byte[] iv = new byte[16];
				(random != null ? random : new SecureRandom()).nextBytes(iv);
				try {
					this.mAlgParams = AlgorithmParameters.getInstance("IV",
							"LunaProvider");
				} catch (final NoSuchAlgorithmException e) {
					throw new LunaException(
							"LunaCipherAESCbc.Caught NoSuchAlgorithmException: "
									+ e.getMessage());
				} catch (final NoSuchProviderException e) {
					throw new LunaException(
							"LunaCipherAESCbc.Caught NoSuchProviderException: "
									+ e.toString());
				}
				try {
					this.mAlgParams.init(new IvParameterSpec(iv));
				} catch (final Exception e) {
					throw new InvalidKeyException(
							"LunaCipherAESCbc.Bad paramSpec." + e.getMessage());
				}
			} else {
				throw new InvalidKeyException(
						"LunaCipherAESCbc.Need to specify params.");
			}
		}

		// call parent engineInit
		super.engineInit(mode, key, random);
	}

}
