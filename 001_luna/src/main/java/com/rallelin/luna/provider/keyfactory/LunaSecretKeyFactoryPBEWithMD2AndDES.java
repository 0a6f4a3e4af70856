package com.rallelin.luna.provider.keyfactory;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaSecretKeyFactoryPBEWithMD2AndDES extends javax.crypto.SecretKeyFactorySpi {
}
