package com.rallelin.luna.provider.keygen;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaKeyPairGeneratorRsa extends java.security.KeyPairGeneratorSpi {
}
