package com.rallelin.luna.provider.keygen;

import javax.crypto.SecretKey;

/**
 * Generates double-length DES keys on the token; the size is fixed.
 */
public class LunaKeyGeneratorDes2 extends LunaKeyGeneratorSecret {
  public LunaKeyGeneratorDes2() {
    engineInit(128, null);
  }

  public SecretKey engineGenerateKey() {
    return engineGenerateKey(20L);
  }
}
