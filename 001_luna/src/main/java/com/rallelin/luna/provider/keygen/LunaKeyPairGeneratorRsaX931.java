package com.rallelin.luna.provider.keygen;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaKeyPairGeneratorRsaX931 extends java.security.KeyPairGeneratorSpi {
}
