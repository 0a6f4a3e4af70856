package com.rallelin.luna.provider.cipher;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * RC4, a stream cipher: no IV, no padding and no blocks (block size 0).
 */
public class LunaCipherRC4 extends LunaCipher {

	public LunaCipherRC4() {
		super(273L, "NONE", "NoPadding", 0, false);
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
		// RC4 takes no parameters
		if (paramSpec != null) {
			throw new InvalidAlgorithmParameterException(
					"LunaCipherRC4.RC4 doesn't use params.");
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
					"LunaCipherRC4.RC4 doesn't use params.");
		}
		this.mAlgParams = null;

		engineInit(mode, key, random);
	}
}
