package com.rallelin.luna.provider.cipher;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaCipherPBEWithMD5AndDES extends javax.crypto.CipherSpi {
}
