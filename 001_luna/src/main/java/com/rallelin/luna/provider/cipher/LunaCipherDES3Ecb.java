package com.rallelin.luna.provider.cipher;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * DESede in ECB mode without padding; ECB takes no parameters.
 */
public class LunaCipherDES3Ecb extends LunaCipher {

	public LunaCipherDES3Ecb() {
		super(306L, "ECB", "NoPadding", 8, false);
	}

	/**
	 * Initializes the cipher in either ENCRYPT_MODE or DECRYPT_MODE
	 * 
	 * @param mode
	 *            can be Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
	 * @param key
	 *            key that gets wrapped or is used to unwrap a key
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
		// ECB takes no parameters
		if (paramSpec != null) {
			throw new InvalidAlgorithmParameterException(
					"LunaCipherDES3Ecb.ECB mode doesn't use params.");
		}
		this.mAlgParams = null;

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
					"LunaCipherDES3Ecb.ECB mode doesn't use params.");
		}
		this.mAlgParams = null;

		engineInit(mode, key, random);
	}
}
