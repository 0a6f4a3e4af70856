package com.rallelin.luna.provider.keygen;

import javax.crypto.SecretKey;

/**
 * Generates AES keys on the token; the size is set with init(bits).
 */
public class LunaKeyGeneratorAes extends LunaKeyGeneratorSecret {
  public SecretKey engineGenerateKey() {
    return engineGenerateKey(31L);
  }
}
