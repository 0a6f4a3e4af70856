package com.rallelin.luna.provider.cipher;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * JCE symmetric cipher implementation.
 */
public class LunaCipherAESEcb extends LunaCipher {

	protected LunaCipherAESEcb(long mechType, String mode, String padding,
			int blocksize, boolean mustbeSinglepart) {
		super(mechType, mode, padding, blocksize, mustbeSinglepart);
	}

	public LunaCipherAESEcb() {
		super(4225L, "ECB", "NoPadding", 16, false);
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
		// ECB takes no parameters
		if (paramSpec != null) {
			throw new InvalidAlgorithmParameterException(
					"LunaCipherAESEcb.ECB mode doesn't use params.");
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
	 *            an object containing random bits
	 */
	@Override
	protected void engineInit(int mode, Key key, AlgorithmParameters params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException, ProviderException {
		if (params != null) {
			throw new InvalidAlgorithmParameterException(
					"LunaCipherAESEcb.ECB mode doesn't use params.");
		}
		this.mAlgParams = null;

		// continue with the common initialization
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
	 * @param random
	 *            an object containing random bits
	 */
	@Override
	protected void engineInit(int mode, Key key, SecureRandom random)
			throws InvalidKeyException, ProviderException {
		// call parent engineInit
		super.engineInit(mode, key, random);
	}
}
