package com.rallelin.luna.provider.keygen;

import javax.crypto.SecretKey;

/**
 * Generates DES keys on the token; the size is fixed.
 */
public class LunaKeyGeneratorDes extends LunaKeyGeneratorSecret {
  public LunaKeyGeneratorDes() {
    engineInit(64, null);
  }

  public SecretKey engineGenerateKey() {
    return engineGenerateKey(19L);
  }
}
