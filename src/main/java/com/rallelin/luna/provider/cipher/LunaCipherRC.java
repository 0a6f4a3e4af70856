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

/**
 * RC2 and RC5 ciphers (8-byte blocks): their parameters come from an
 * RC2ParameterSpec or RC5ParameterSpec, which every mode needs.
 */
public abstract class LunaCipherRC extends LunaCipher {

	private final String mParamsName; // LunaProvider's AlgorithmParameters name
	private final Class<? extends AlgorithmParameterSpec> mSpecClass;

	protected LunaCipherRC(long mechType, String mode, String padding,
			String paramsName, Class<? extends AlgorithmParameterSpec> specClass) {
		super(mechType, mode, padding, 8, false);
		mParamsName = paramsName;
		mSpecClass = specClass;
	}

	/**
	 * Initializes the cipher in either ENCRYPT_MODE or DECRYPT_MODE
	 * 
	 * @param mode
	 *            can be Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
	 * @param key
	 *            key that gets wrapped or is used to unwrap a key
	 * @param paramSpec
	 *            the RC2ParameterSpec or RC5ParameterSpec
	 * @param random
	 *            ignored
	 */
	@Override
	protected void engineInit(int mode, Key key,
			AlgorithmParameterSpec paramSpec, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException,
			ProviderException {
		AlgorithmParameters params = null;
		if (paramSpec != null) {
			try {
				params = AlgorithmParameters.getInstance(mParamsName,
						"LunaProvider");
			} catch (final NoSuchAlgorithmException e) {
				throw new LunaException(
						"LunaCipherRC.Caught NoSuchAlgorithmException: "
								+ e.getMessage());
			} catch (final NoSuchProviderException e) {
				throw new LunaException(
						"LunaCipherRC.Caught NoSuchProviderException: "
								+ e.toString());
			}
			try {
				params.init(paramSpec);
			} catch (final InvalidParameterSpecException e) {
				throw new InvalidAlgorithmParameterException(
						"LunaCipherRC.Bad paramSpec." + e.getMessage());
			}
		}
		this.mAlgParams = params;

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
	 *            algorithm parameters holding the spec
	 * @param random
	 *            ignored
	 */
	@Override
	protected void engineInit(int mode, Key key, AlgorithmParameters params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException, ProviderException {
		AlgorithmParameterSpec paramSpec = null;
		if (params != null) {
			try {
				// the spec is taken out, so parameters of any provider do
				paramSpec = params.getParameterSpec(mSpecClass);
			} catch (final InvalidParameterSpecException e) {
				throw new InvalidAlgorithmParameterException(
						"LunaCipherRC.Bad params." + e.getMessage());
			}
		}

		engineInit(mode, key, paramSpec, random);
	}

	/**
	 * Initializes this cipher with the parameters already set
	 * 
	 * @param mode
	 *            can be Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
	 * @param key
	 *            key that gets wrapped or is used to unwrap a key
	 * @param random
	 *            ignored
	 */
	@Override
	protected void engineInit(int mode, Key key, SecureRandom random)
			throws InvalidKeyException, ProviderException {
		if (this.mAlgParams == null) {
			throw new InvalidKeyException("Missing parameter spec");
		}

		super.engineInit(mode, key, random);
	}
}
