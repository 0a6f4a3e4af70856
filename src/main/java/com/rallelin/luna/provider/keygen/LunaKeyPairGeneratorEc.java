package com.rallelin.luna.provider.keygen;

import com.rallelin.luna.LunaAPI;
import com.rallelin.luna.LunaException;
import com.rallelin.luna.LunaSession;
import com.rallelin.luna.LunaSessionManager;
import com.rallelin.luna.LunaSlotManager;
import com.rallelin.luna.LunaTokenObject;
import com.rallelin.luna.provider.key.LunaPrivateKeyECDsa;
import com.rallelin.luna.provider.key.LunaPublicKeyECDsa;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;

/**
 * Generates EC key pairs on the token (mechanism 4160) on a named curve.
 */
public class LunaKeyPairGeneratorEc extends KeyPairGeneratorSpi {
  /**
   * The DER object identifier of the curve, sent to the token as CKA_EC_PARAMS. Null until
   * initialize is called; generateKeyPair then uses 256 bits.
   */
  private byte[] mEcParams;

  public LunaKeyPairGeneratorEc() {
  }

  /*
   * The following are java.security.KeyPairGeneratorSpi methods.
   */

  public void initialize(AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    if (!(params instanceof ECGenParameterSpec)) {
      throw new InvalidAlgorithmParameterException("LunaKeyPairGeneratorEc: Bad params");
    }
    mEcParams = EncodeCurve(((ECGenParameterSpec) params).getName());
  }

  /**
   * Only the sizes of the three NIST prime curves are known: 256, 384 and 521 bits.
   */
  public void initialize(int keysize, SecureRandom random) throws InvalidParameterException {
    String curve = (keysize == 256) ? "secp256r1" : (keysize == 384) ? "secp384r1"
        : (keysize == 521) ? "secp521r1" : null;
    if (curve == null) {
      throw new InvalidParameterException("LunaKeyPairGeneratorEc: Unsupported key size " + keysize);
    }
    try {
      mEcParams = EncodeCurve(curve);
    } catch (InvalidAlgorithmParameterException e) {
      throw new InvalidParameterException(e.getMessage());
    }
  }

  public KeyPair generateKeyPair() throws LunaException {
    if (mEcParams == null) {
      initialize(256, null);
    }
    LunaAPI lunaAPI = LunaSlotManager.getInstance().getLunaAPI();
    LunaSession session = LunaSessionManager.getSession();
    int[] keyHandles;

    try {
      keyHandles = lunaAPI.GenerateECKeyPair(session.GetSessionHandle(), mEcParams);
      // keyHandles[0] is the public key and keyHandles[1] the private key.
      LunaTokenObject.UnTrash(keyHandles[0]);
      LunaTokenObject.UnTrash(keyHandles[1]);
      LunaPublicKeyECDsa publicKey = new LunaPublicKeyECDsa(keyHandles[0], session.getSlot());
      LunaPrivateKeyECDsa privateKey = new LunaPrivateKeyECDsa(keyHandles[1], session.getSlot());
      return new KeyPair(publicKey, privateKey);
    } finally {
      session.Free();
    }
  }

  /**
   * The DER object identifier of a named curve, as the JDK's EC provider encodes it.
   */
  private static byte[] EncodeCurve(String curve) throws InvalidAlgorithmParameterException {
    try {
      AlgorithmParameters params = AlgorithmParameters.getInstance("EC", "SunEC");
      params.init(new ECGenParameterSpec(curve));
      return params.getEncoded();
    } catch (GeneralSecurityException | IOException e) {
      throw new InvalidAlgorithmParameterException("LunaKeyPairGeneratorEc: Unknown curve " + curve, e);
    }
  }
}
