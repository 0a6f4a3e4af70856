/*
 * Generates Diffie-Hellman key pairs on the token from caller-supplied parameters. A
 * DHParameterSpec must be passed to initialize first. It is stored and reused by every later
 * generateKeyPair call, which converts p and g to attribute bytes, picks the private value length
 * and asks the token for a key pair. The two returned handles are wrapped as Luna public and
 * private DH keys. Initialization by key size alone is rejected.
 */
package com.rallelin.luna.provider.keygen;

import com.rallelin.luna.LunaAPI;
import com.rallelin.luna.LunaException;
import com.rallelin.luna.LunaSession;
import com.rallelin.luna.LunaSessionManager;
import com.rallelin.luna.LunaSlotManager;
import com.rallelin.luna.LunaTokenObject;
import com.rallelin.luna.provider.key.LunaKey;
import com.rallelin.luna.provider.key.LunaPrivateKeyDh;
import com.rallelin.luna.provider.key.LunaPublicKeyDh;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.DHParameterSpec;

public class LunaKeyPairGeneratorDh extends KeyPairGeneratorSpi {

  /**
   * Set only by initialize with a spec whose p and g are both non-null; until then it is null,
   * which generateKeyPair rejects.
   */
  private DHParameterSpec mDHParameterSpec;

  public LunaKeyPairGeneratorDh() {
  }

  /*
   * Public methods
   */

  /*
   * The following are java.security.KeyPairGeneratorSpi methods.
   */

  public void initialize(AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    // A null or non-DH spec fails this instanceof test and is rejected by the else branch.
    if (params instanceof DHParameterSpec) {
      DHParameterSpec dhParams = (DHParameterSpec) params;
      if (dhParams.getG() == null || dhParams.getP() == null) {
        throw new InvalidAlgorithmParameterException("LunaKeyPairGeneratorDh: Incomplete spec");
      }
      // Replacing the stored spec here changes every later key pair from this generator.
      mDHParameterSpec = dhParams;
    } else {
      throw new InvalidAlgorithmParameterException("LunaKeyPairGeneratorDh: Bad params");
    }
  }

  /*
   * Initialization by key size alone is not supported; a DHParameterSpec is
   * required.
   */
  public void initialize(int keysize, SecureRandom random) throws InvalidParameterException {
    throw new InvalidParameterException("LunaKeyPairGeneratorDh: Unsupported initialize method");

  }

  public KeyPair generateKeyPair() throws LunaException {
    if (mDHParameterSpec == null) {
      throw new LunaException("Key pair generator hasn't been initialized.");
    }

    // p and g are turned into the byte form the token call takes by LunaKey.BigIntegerToAttribute.
    byte[] p = LunaKey.BigIntegerToAttribute(mDHParameterSpec.getP());
    byte[] g = LunaKey.BigIntegerToAttribute(mDHParameterSpec.getG());
    int l = mDHParameterSpec.getL();

    // A zero l means the spec gave no private value length, so the bit length of p is used
    // instead; for example, a 2048-bit prime yields l = 2048.
    if (l == 0) {
      // l is really optional.
      l = mDHParameterSpec.getP().bitLength();
    }

    LunaAPI lunaAPI = LunaSlotManager.getInstance().getLunaAPI();
    LunaSession session = LunaSessionManager.getSession();
    int[] keyHandles;

    try {
      // The token returns two handles, and both pass through LunaTokenObject.UnTrash before
      // wrapping: index 0 becomes the public key and index 1 the private key, both bound to the
      // session's slot.
      keyHandles = lunaAPI.GenerateDhKeyPair(session.GetSessionHandle(), p, g, l);
      LunaTokenObject.UnTrash(keyHandles[0]);
      LunaTokenObject.UnTrash(keyHandles[1]);
      LunaPublicKeyDh publicKey = new LunaPublicKeyDh(keyHandles[0], session.getSlot());
      LunaPrivateKeyDh privateKey = new LunaPrivateKeyDh(keyHandles[1], session.getSlot());
      return new KeyPair(publicKey, privateKey);
    } finally {
      // The session is freed whether generation succeeds or throws.
      session.Free();
    }
  }
}
