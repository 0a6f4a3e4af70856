/*
 * Generates RSA key pairs on the token with a mechanism fixed at construction, the public
 * no-argument form using 0. The initialize methods only store the modulus size and public
 * exponent; generateKeyPair converts the exponent to bytes, asks the token for the pair in a
 * session from LunaSessionManager, and wraps the two returned handles as key objects bound to that
 * session's slot. The SecureRandom arguments are ignored.
 */
package com.rallelin.luna.provider.keygen;

import com.rallelin.luna.LunaAPI;
import com.rallelin.luna.LunaException;
import com.rallelin.luna.LunaSession;
import com.rallelin.luna.LunaSessionManager;
import com.rallelin.luna.LunaSlotManager;
import com.rallelin.luna.LunaTokenObject;
import com.rallelin.luna.provider.key.LunaKey;
import com.rallelin.luna.provider.key.LunaPrivateKeyRsa;
import com.rallelin.luna.provider.key.LunaPublicKeyRsa;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

/**
 * Generates RSA key pairs (PKCS#1) on the token.
 */
public class LunaKeyPairGeneratorRsa extends KeyPairGeneratorSpi {
  /**
   * Default modulus size in bits, used until initialize is called.
   */
  private int mKeySize = 2048;
  private BigInteger mPublicExponent = RSAKeyGenParameterSpec.F4;
  private final long mMechType;

  public LunaKeyPairGeneratorRsa() {
    this(0L); // CKM_RSA_PKCS_KEY_PAIR_GEN
  }

  /**
   * Lets a subclass choose another key-pair generation mechanism; the size and exponent handling
   * stays the same.
   */
  protected LunaKeyPairGeneratorRsa(long mechType) {
    mMechType = mechType;
  }

  /*
   * The following are java.security.KeyPairGeneratorSpi methods.
   */
  @Override
  public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException
  {
    if (params instanceof RSAKeyGenParameterSpec) {
      mKeySize = ((RSAKeyGenParameterSpec)params).getKeysize();
      mPublicExponent = ((RSAKeyGenParameterSpec)params).getPublicExponent();
    }
    else {
      // Any other spec, including null, throws and leaves the earlier size and exponent in place.
      throw new InvalidAlgorithmParameterException("LunaKeyPairGeneratorRsa: Bad params");
    }
  }

  /**
   * The public exponent goes back to the default 65537.
   */
  @Override
  public void initialize(int keysize, SecureRandom random)
  {
    // The size is stored without any check here.
    mKeySize = keysize;
    mPublicExponent = RSAKeyGenParameterSpec.F4;
  }

  @Override
  public KeyPair generateKeyPair() throws LunaException {
    byte[] exponent = LunaKey.BigIntegerToAttribute(mPublicExponent);

    LunaAPI lunaAPI = LunaSlotManager.getInstance().getLunaAPI();
    LunaSession session = LunaSessionManager.getSession();
    int[] keyHandles;

    try {
      keyHandles = lunaAPI.GenerateRsaKeyPair(session.GetSessionHandle(), mMechType, mKeySize, exponent);
      // keyHandles[0] is the public key and keyHandles[1] the private key.
      LunaTokenObject.UnTrash(keyHandles[0]);
      LunaTokenObject.UnTrash(keyHandles[1]);
      LunaPublicKeyRsa publicKey = new LunaPublicKeyRsa(keyHandles[0], session.getSlot());
      LunaPrivateKeyRsa privateKey = new LunaPrivateKeyRsa(keyHandles[1], session.getSlot());
      return new KeyPair(publicKey, privateKey);
    } finally {
      // The session is freed whether or not generation succeeds.
      session.Free();
    }
  }
}
