package com.rallelin.luna.provider.keyfactory;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaSecretKeyFactoryPBEWithSHA1AndDESede extends javax.crypto.SecretKeyFactorySpi {
}
