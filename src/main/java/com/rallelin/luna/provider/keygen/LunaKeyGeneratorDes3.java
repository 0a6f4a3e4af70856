package com.rallelin.luna.provider.keygen;

import javax.crypto.SecretKey;

/**
 * Generates DESede keys on the token; the size is fixed.
 */
public class LunaKeyGeneratorDes3 extends LunaKeyGeneratorSecret {
  public LunaKeyGeneratorDes3() {
    engineInit(192, null);
  }

  public SecretKey engineGenerateKey() {
    return engineGenerateKey(21L);
  }
}
