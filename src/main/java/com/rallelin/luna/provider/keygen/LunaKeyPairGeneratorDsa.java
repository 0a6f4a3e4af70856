/*
 * Generates DSA key pairs on the token. Either a complete DSAParameterSpec (p, q and g) or a key
 * size is given first, and the key-size path clears any stored spec. When no spec is held,
 * generateKeyPair gets parameters from the DSA AlgorithmParameterGenerator of the provider named
 * LunaProvider and keeps them in the field, so later calls reuse them. The p, q and g values are
 * then converted to attribute bytes and sent to the token, whose two returned handles become the
 * public and private key.
 */
package com.rallelin.luna.provider.keygen;

import com.rallelin.luna.LunaAPI;
import com.rallelin.luna.LunaException;
import com.rallelin.luna.LunaSession;
import com.rallelin.luna.LunaSessionManager;
import com.rallelin.luna.LunaSlotManager;
import com.rallelin.luna.LunaTokenObject;
import com.rallelin.luna.provider.key.LunaKey;
import com.rallelin.luna.provider.key.LunaPrivateKeyDsa;
import com.rallelin.luna.provider.key.LunaPublicKeyDsa;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

/**
 * Generates DSA keypairs.
 * 
 * 
 */
public class LunaKeyPairGeneratorDsa extends KeyPairGeneratorSpi {
  /**
   * Default size used when generateKeyPair must make parameters and no initialize call has set a
   * size.
   */
  private int mKeySize = 1024;
  private DSAParameterSpec mDSAParameterSpec;

  public LunaKeyPairGeneratorDsa() {
  }

  /*
   * Public methods
   */

  /*
   * The following are java.security.KeyPairGeneratorSpi methods.
   */
  @Override
  public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException
  {
    if (params instanceof DSAParameterSpec) {
      if (((DSAParameterSpec)params).getP() == null || ((DSAParameterSpec)params).getQ() == null || ((DSAParameterSpec)params).getG() == null) {
        throw new InvalidAlgorithmParameterException("LunaKeyPairGeneratorDsa: Incomplete spec");
      }
      mDSAParameterSpec = (DSAParameterSpec)params;
    }
    else {
      throw new InvalidAlgorithmParameterException("LunaKeyPairGeneratorDsa: Bad params");
    }
  }

  @Override
  public void initialize(int keysize, SecureRandom random)
  {
    // There is no range check here; the size reaches the parameter generator's init the next time
    // parameters are made.
    mKeySize = keysize;
    // Clearing the spec forces fresh parameters at the new size on the next generateKeyPair.
    mDSAParameterSpec = null;
  }
  @Override
  public KeyPair generateKeyPair() throws LunaException {

    // Null both before any initialize and after a key-size initialize.
    if (mDSAParameterSpec == null) {
      AlgorithmParameterGenerator gen;
      try {
        gen = AlgorithmParameterGenerator.getInstance("DSA", "LunaProvider");
        gen.init(mKeySize);
        AlgorithmParameters paramsObj = gen.generateParameters();
        // The generated spec is cached, so after initialize with 2048 only the first call makes
        // parameters, and later calls reuse them until initialize runs again.
        mDSAParameterSpec =
          paramsObj.getParameterSpec(java.security.spec.DSAParameterSpec.class);
      } catch (Exception ex) {
        // Any failure in lookup, init or generation is wrapped in a LunaException that keeps the
        // cause.
        throw new LunaException("Caught exception while generating DSA params", ex);
      }
    }

    byte[] p = LunaKey.BigIntegerToAttribute(mDSAParameterSpec.getP());
    byte[] q = LunaKey.BigIntegerToAttribute(mDSAParameterSpec.getQ());
    byte[] g = LunaKey.BigIntegerToAttribute(mDSAParameterSpec.getG());

    LunaAPI lunaAPI = LunaSlotManager.getInstance().getLunaAPI();
    LunaSession session = LunaSessionManager.getSession();
    int[] keyHandles;

    try {
      // Index 0 of the returned handles becomes the public key and index 1 the private key, after
      // both pass through LunaTokenObject.UnTrash.
      keyHandles = lunaAPI.GenerateDsaKeyPair(session.GetSessionHandle(), p, q, g);
      LunaTokenObject.UnTrash(keyHandles[0]);
      LunaTokenObject.UnTrash(keyHandles[1]);
      LunaPublicKeyDsa publicKey = new LunaPublicKeyDsa(keyHandles[0], session.getSlot());
      LunaPrivateKeyDsa privateKey = new LunaPrivateKeyDsa(keyHandles[1], session.getSlot());
      return new KeyPair(publicKey, privateKey);
    } finally {
      // The session is freed on success and on failure alike.
      session.Free();
    }
  }
}
