package com.rallelin.luna.provider.keygen;

import javax.crypto.SecretKey;

/**
 * Generates ARIA keys on the token; the size is set with init(bits).
 */
public class LunaKeyGeneratorAria extends LunaKeyGeneratorSecret {
  public SecretKey engineGenerateKey() {
    return engineGenerateKey(38L);
  }
}
