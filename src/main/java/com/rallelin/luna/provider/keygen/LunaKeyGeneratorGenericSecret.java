package com.rallelin.luna.provider.keygen;

import javax.crypto.SecretKey;

/**
 * Generates generic-secret keys on the token; the size is set with init(bits).
 */
public class LunaKeyGeneratorGenericSecret extends LunaKeyGeneratorSecret {
  public SecretKey engineGenerateKey() {
    return engineGenerateKey(16L);
  }
}
