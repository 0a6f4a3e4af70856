package com.rallelin.luna.provider.keygen;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaKeyPairGeneratorEc extends java.security.KeyPairGeneratorSpi {
}
