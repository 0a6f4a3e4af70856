package com.rallelin.luna.provider.keygen;

import javax.crypto.SecretKey;

/**
 * Generates RC5 keys on the token; the size is set with init(bits).
 */
public class LunaKeyGeneratorRc5 extends LunaKeyGeneratorSecret {
  public SecretKey engineGenerateKey() {
    return engineGenerateKey(25L);
  }
}
