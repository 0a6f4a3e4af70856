package com.rallelin.luna.provider.cipher;

import com.rallelin.luna.LunaException;
import com.rallelin.luna.provider.param.LunaParameterSpecOAEP;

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

import javax.crypto.spec.OAEPParameterSpec;

/**
 * RSA with OAEP padding (SHA-1, MGF1); single-part, with "OAEP" parameters.
 */
public class LunaCipherRSAOAEP extends LunaCipher {

	public LunaCipherRSAOAEP() {
		super(9L, "ECB", "OAEPWithSHA1AndMGF1Padding", 0, true); // CKM_RSA_PKCS_OAEP
	}

	/**
	 * Initializes the cipher
	 * 
	 * @param mode
	 *            Cipher.ENCRYPT_MODE, DECRYPT_MODE, WRAP_MODE or UNWRAP_MODE
	 * @param key
	 *            the RSA key
	 * @param paramSpec
	 *            a LunaParameterSpecOAEP or an OAEPParameterSpec;
	 *            OAEPParameterSpec.DEFAULT when null
	 * @param random
	 *            ignored
	 */
	@Override
	protected void engineInit(int mode, Key key,
			AlgorithmParameterSpec paramSpec, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException,
			ProviderException {
		if (paramSpec != null && !(paramSpec instanceof LunaParameterSpecOAEP)
				&& !(paramSpec instanceof OAEPParameterSpec)) {
			throw new InvalidAlgorithmParameterException(
					"LunaCipherRSAOAEP.Bad paramSpec " + paramSpec.getClass());
		}
		this.mAlgParams = null;
		if (paramSpec != null) {
			try {
				setParams(paramSpec);
			} catch (final InvalidParameterSpecException e) {
				throw new InvalidAlgorithmParameterException(
						"LunaCipherRSAOAEP.Bad paramSpec." + e.getMessage());
			}
		}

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
	 *            OAEP parameters, of this provider or another;
	 *            OAEPParameterSpec.DEFAULT when null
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
				paramSpec = params.getParameterSpec(OAEPParameterSpec.class);
			} catch (final InvalidParameterSpecException e) {
				try {
					paramSpec = params
							.getParameterSpec(LunaParameterSpecOAEP.class);
				} catch (final InvalidParameterSpecException e2) {
					throw new InvalidAlgorithmParameterException(
							"LunaCipherRSAOAEP.Bad params." + e2.getMessage());
				}
			}
		}

		engineInit(mode, key, paramSpec, random);
	}

	/**
	 * Initializes the cipher; without parameters so far, the
	 * OAEPParameterSpec.DEFAULT ones are used
	 * 
	 * @param mode
	 *            Cipher.ENCRYPT_MODE, DECRYPT_MODE, WRAP_MODE or UNWRAP_MODE
	 * @param key
	 *            the RSA key
	 * @param random
	 *            ignored
	 */
	@Override
	protected void engineInit(int mode, Key key, SecureRandom random)
			throws InvalidKeyException, ProviderException {
		if (this.mAlgParams == null) {
			try {
				setParams(OAEPParameterSpec.DEFAULT);
			} catch (final InvalidParameterSpecException e) {
				throw new LunaException("LunaCipherRSAOAEP.Bad default params",
						e);
			}
		}

		super.engineInit(mode, key, random);
	}

	/**
	 * Makes the "OAEP" parameters of LunaProvider from the spec.
	 */
	private void setParams(AlgorithmParameterSpec paramSpec)
			throws InvalidParameterSpecException {
		try {
			this.mAlgParams = AlgorithmParameters.getInstance("OAEP",
					"LunaProvider");
		} catch (final NoSuchAlgorithmException e) {
			throw new LunaException(
					"LunaCipherRSAOAEP.Caught NoSuchAlgorithmException: "
							+ e.getMessage());
		} catch (final NoSuchProviderException e) {
			throw new LunaException(
					"LunaCipherRSAOAEP.Caught NoSuchProviderException: "
							+ e.toString());
		}
		this.mAlgParams.init(paramSpec);
	}
}
