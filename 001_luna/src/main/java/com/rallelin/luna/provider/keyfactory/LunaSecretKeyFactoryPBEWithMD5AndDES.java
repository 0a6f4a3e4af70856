package com.rallelin.luna.provider.keyfactory;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaSecretKeyFactoryPBEWithMD5AndDES extends javax.crypto.SecretKeyFactorySpi {
}
