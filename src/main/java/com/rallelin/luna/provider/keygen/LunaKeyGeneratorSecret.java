package com.rallelin.luna.provider.keygen;

import com.rallelin.luna.LunaAPI;
import com.rallelin.luna.LunaCryptokiException;
import com.rallelin.luna.LunaException;
import com.rallelin.luna.LunaSession;
import com.rallelin.luna.LunaSessionManager;
import com.rallelin.luna.LunaSlotManager;
import com.rallelin.luna.provider.key.LunaSecretKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * <p>
 * LunaKeyGeneratorSecret is the base class for secret key generators.
 * </p>
 * 
 */
public abstract class LunaKeyGeneratorSecret extends KeyGeneratorSpi {
  /*
   * Intermediate steps for the keysize calculation we use the number of bytes
   * to know the keysize. this is stored here.
   */
  private int mKeySize = 0;

  /*
   * Public methods
   */

  /*
   * The following are javax.crypto.KeyGeneratorSpi methods.
   */

  public void engineInit(int keysize, SecureRandom rnd) throws InvalidParameterException {
    // Intermediate step
    if (keysize > 0) {
      // We use bytes instead of bits
      mKeySize = keysize / 8;
    } else {
      // Zero and negative sizes are rejected. The size is kept in bytes, so 128 bits becomes 16,
      // and a size of 1 to 7 bits rounds down to 0.
      throw new InvalidParameterException("Key size " + keysize + " is invalid");
    }
  }

  /**
   * Only a key size can initialize this generator, and the random source is never used.
   */
  public void engineInit(SecureRandom rnd) throws ProviderException {
    throw new LunaException("LunaSecretKeyGenerator: Unsupported engineInit method");
  }

  public void engineInit(AlgorithmParameterSpec params, SecureRandom rnd)
      throws InvalidAlgorithmParameterException {
    throw new InvalidAlgorithmParameterException("LunaSecretKeyGenerator: Unsupported engineInit method");
  }

  public SecretKey engineGenerateKey(long algorithm) {
    // mKeySize stays 0 until engineInit(int, SecureRandom) stores a size of at least one byte.
    if (mKeySize == 0) {
      throw new LunaException("Key generator not initialized");
    }

    LunaSlotManager slotManager = LunaSlotManager.getInstance();
    LunaAPI lunaAPI = slotManager.getLunaAPI();
    int secretKeyHandle = -1;
    LunaSession session = LunaSessionManager.getSession();

    try {
      secretKeyHandle = lunaAPI.GenerateSecretKey(session.GetSessionHandle(), mKeySize, algorithm, slotManager
          .areSecretKeysExtractable());
      return new LunaSecretKey(secretKeyHandle, session.getSlot());
    } catch (LunaCryptokiException e) {
      throw new LunaException("Couldn't generate secret key", e);
    } finally {
      // The session is released whether generation succeeds or fails. The returned key keeps only
      // the handle and the slot.
      session.Free();
    }
  }
}
