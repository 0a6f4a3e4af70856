package com.rallelin.luna.provider.keygen;

import javax.crypto.SecretKey;

/**
 * Generates RC4 keys on the token; the size is set with init(bits).
 */
public class LunaKeyGeneratorRc4 extends LunaKeyGeneratorSecret {
  public SecretKey engineGenerateKey() {
    return engineGenerateKey(18L);
  }
}
