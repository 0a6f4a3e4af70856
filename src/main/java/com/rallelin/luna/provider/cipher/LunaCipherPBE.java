package com.rallelin.luna.provider.cipher;

import com.rallelin.luna.LunaAPI;
import com.rallelin.luna.LunaException;
import com.rallelin.luna.LunaSession;
import com.rallelin.luna.LunaSessionManager;
import com.rallelin.luna.LunaSlotManager;
import com.rallelin.luna.provider.key.LunaKey;
import com.rallelin.luna.provider.key.LunaSecretKey;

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

import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-based encryption: the token derives a key and IV from the password,
 * salt and iteration count, then encrypts in CBC mode with PKCS#5 padding.
 */
public abstract class LunaCipherPBE extends LunaCipher {

	private final long mPbeMechType; // The key derivation mechanism

	/**
	 * @param pbeMechType
	 *            the mechanism that derives the key and IV
	 * @param mechType
	 *            the CBC pad mechanism that then runs
	 */
	protected LunaCipherPBE(long pbeMechType, long mechType) {
		super(mechType, "CBC", "PKCS5Padding", 8, false);
		mPbeMechType = pbeMechType;
	}

	/**
	 * Initializes the cipher in either ENCRYPT_MODE or DECRYPT_MODE
	 * 
	 * @param mode
	 *            can be Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
	 * @param key
	 *            a PBEKey holding the password
	 * @param paramSpec
	 *            the PBEParameterSpec with salt and iteration count
	 * @param random
	 *            ignored
	 */
	@Override
	protected void engineInit(int mode, Key key,
			AlgorithmParameterSpec paramSpec, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException,
			ProviderException {
		if (key instanceof PBEKey == false) {
			throw new InvalidKeyException("LunaCipherPBE.Need a PBEKey.");
		}
		if (paramSpec instanceof PBEParameterSpec == false) {
			throw new InvalidAlgorithmParameterException(
					"LunaCipherPBE.Need a PBEParameterSpec.");
		}
		final PBEParameterSpec pbeSpec = (PBEParameterSpec) paramSpec;

		// the token derives the key and fills in the IV
		final LunaAPI lunaAPI = LunaSlotManager.getInstance().getLunaAPI();
		final byte[] iv = new byte[8];
		final LunaSession session = LunaSessionManager.getSession();
		final int handle;
		try {
			handle = lunaAPI.GeneratePbeKey(session.GetSessionHandle(),
					mPbeMechType, ((PBEKey) key).getPassword(),
					pbeSpec.getSalt(), pbeSpec.getIterationCount(), iv);
		} finally {
			session.Free();
		}

		try {
			this.mAlgParams = AlgorithmParameters.getInstance("IV",
					"LunaProvider");
			this.mAlgParams.init(new IvParameterSpec(iv));
		} catch (final NoSuchAlgorithmException e) {
			throw new LunaException(
					"LunaCipherPBE.Caught NoSuchAlgorithmException: "
							+ e.getMessage());
		} catch (final NoSuchProviderException e) {
			throw new LunaException(
					"LunaCipherPBE.Caught NoSuchProviderException: "
							+ e.toString());
		} catch (final InvalidParameterSpecException e) {
			throw new LunaException("LunaCipherPBE.Bad IV." + e.getMessage());
		}

		engineInit(mode, new LunaSecretKey(handle, session.getSlot()), random);
	}

	/**
	 * Initializes the cipher in either ENCRYPT_MODE or DECRYPT_MODE
	 * 
	 * @param mode
	 *            can be Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
	 * @param key
	 *            a PBEKey holding the password
	 * @param params
	 *            algorithm parameters holding a PBEParameterSpec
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
				paramSpec = params.getParameterSpec(PBEParameterSpec.class);
			} catch (final InvalidParameterSpecException e) {
				throw new InvalidAlgorithmParameterException(
						"LunaCipherPBE.Bad params." + e.getMessage());
			}
		}

		engineInit(mode, key, paramSpec, random);
	}

	/**
	 * Initializes this cipher with the key derived before; a password alone
	 * is not enough
	 * 
	 * @param mode
	 *            can be Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
	 * @param key
	 *            the derived key
	 * @param random
	 *            ignored
	 */
	@Override
	protected void engineInit(int mode, Key key, SecureRandom random)
			throws InvalidKeyException, ProviderException {
		if (key instanceof LunaKey == false) {
			throw new InvalidKeyException("Missing parameter spec");
		}

		super.engineInit(mode, key, random);
	}
}
