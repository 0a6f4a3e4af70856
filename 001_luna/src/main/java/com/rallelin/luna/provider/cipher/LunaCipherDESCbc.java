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
 * DES in CBC mode without padding; its default IV is 8 random bytes, as for
 * LunaCipherDES3Cbc.
 */
public class LunaCipherDESCbc extends LunaCipher {

	protected LunaCipherDESCbc(long mechType, String mode, String padding,
			int blocksize, boolean mustbeSinglepart) {
		super(mechType, mode, padding, blocksize, mustbeSinglepart);
	}

	public LunaCipherDESCbc() {
		super(290L, "CBC", "NoPadding", 8, false);
	}

	/**
	 * Initializes the cipher in either ENCRYPT_MODE or DECRYPT_MODE
	 * 
	 * @param mode
	 *            can be Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
	 * @param key
	 *            key that gets wrapped or is used to unwrap a key
	 * @param paramSpec
	 *            algorithm parameters
	 * @param random
	 *            random source for a default IV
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
						"LunaCipherDESCbc.Caught NoSuchAlgorithmException: "
								+ e.getMessage());
			} catch (final NoSuchProviderException e) {
				throw new LunaException(
						"LunaCipherDESCbc.Caught NoSuchProviderException: "
								+ e.toString());
			}
			try {
				this.mAlgParams.init(paramSpec);
			} catch (final InvalidParameterSpecException e) {
				throw new InvalidAlgorithmParameterException(
						"LunaCipherDESCbc.Bad paramSpec." + e.getMessage());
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
	 *            can be Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
	 * @param key
	 *            key that gets wrapped or is used to unwrap a key
	 * @param params
	 *            algorithm parameters
	 * @param random
	 *            random source for a default IV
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
						"LunaCipherDESCbc.Bad params." + e.getMessage());
			}
		}

		this.mAlgParams = params;

		engineInit(mode, key, random);
	}

	/**
	 * Initializes this cipher; without parameters, encryption gets a random
	 * IV and any other mode fails
	 * 
	 * @param mode
	 *            can be Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
	 * @param key
	 *            key that gets wrapped or is used to unwrap a key
	 * @param random
	 *            random source for a default IV
	 */
	@Override
	protected void engineInit(int mode, Key key, SecureRandom random)
			throws InvalidKeyException, ProviderException {
		if (this.mAlgParams == null) {
			if (mode == Cipher.ENCRYPT_MODE) {
				// one DES block
				final byte[] iv = new byte[8];
				(random != null ? random : new SecureRandom()).nextBytes(iv);
				try {
					this.mAlgParams = AlgorithmParameters.getInstance("IV",
							"LunaProvider");
				} catch (final NoSuchAlgorithmException e) {
					throw new LunaException(
							"LunaCipherDESCbc.Caught NoSuchAlgorithmException: "
									+ e.getMessage());
				} catch (final NoSuchProviderException e) {
					throw new LunaException(
							"LunaCipherDESCbc.Caught NoSuchProviderException: "
									+ e.toString());
				}
				try {
					this.mAlgParams.init(new IvParameterSpec(iv));
				} catch (final Exception e) {
					throw new InvalidKeyException(
							"LunaCipherDESCbc.Bad paramSpec." + e.getMessage());
				}
			} else {
				throw new InvalidKeyException(
						"LunaCipherDESCbc.Need to specify params.");
			}
		}

		super.engineInit(mode, key, random);
	}
}
