package com.rallelin.luna.provider.cipher;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Raw RSA (X.509, no padding); single-part, takes no parameters.
 */
public class LunaCipherRSAX509 extends LunaCipher {

	protected LunaCipherRSAX509(long mechType, String mode, String padding,
			int blocksize, boolean mustbeSinglepart) {
		super(mechType, mode, padding, blocksize, mustbeSinglepart);
	}

	public LunaCipherRSAX509() {
		super(3L, "ECB", "NoPadding", 0, true); // CKM_RSA_X_509
	}

	/**
	 * Initializes the cipher
	 * 
	 * @param mode
	 *            Cipher.ENCRYPT_MODE, DECRYPT_MODE, WRAP_MODE or UNWRAP_MODE
	 * @param key
	 *            the RSA key
	 * @param paramSpec
	 *            algorithm parameters; must be null
	 * @param random
	 *            ignored
	 */
	@Override
	protected void engineInit(int mode, Key key,
			AlgorithmParameterSpec paramSpec, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException,
			ProviderException {
		if (paramSpec != null) {
			throw new InvalidAlgorithmParameterException(
					"LunaCipherRSA.RSA doesn't use params.");
		}
		this.mAlgParams = null;

		engineInit(mode, key, random);
	}

	/**
	 * Initializes the cipher
	 * 
	 * @param mode
	 *            Cipher.ENCRYPT_MODE, DECRYPT_MODE, WRAP_MODE or UNWRAP_MODE
	 * @param key
	 *            the RSA key
	 * @param params
	 *            algorithm parameters; must be null
	 * @param random
	 *            ignored
	 */
	@Override
	protected void engineInit(int mode, Key key, AlgorithmParameters params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException, ProviderException {
		if (params != null) {
			throw new InvalidAlgorithmParameterException(
					"LunaCipherRSA.RSA doesn't use params.");
		}
		this.mAlgParams = null;

		engineInit(mode, key, random);
	}
}
