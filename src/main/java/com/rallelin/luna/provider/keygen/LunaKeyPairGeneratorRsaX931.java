package com.rallelin.luna.provider.keygen;

/**
 * Generates RSA key pairs on the token by the X9.31 method.
 */
public class LunaKeyPairGeneratorRsaX931 extends LunaKeyPairGeneratorRsa {

  public LunaKeyPairGeneratorRsaX931() {
    super(10L); // CKM_RSA_X9_31_KEY_PAIR_GEN
  }
}
