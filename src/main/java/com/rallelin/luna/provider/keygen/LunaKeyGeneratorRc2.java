package com.rallelin.luna.provider.keygen;

import javax.crypto.SecretKey;

/**
 * Generates RC2 keys on the token; the size is set with init(bits).
 */
public class LunaKeyGeneratorRc2 extends LunaKeyGeneratorSecret {
  public SecretKey engineGenerateKey() {
    return engineGenerateKey(17L);
  }
}
