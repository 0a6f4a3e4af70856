package com.rallelin.luna.provider.cipher;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaCipherPBEWithMD2AndDES extends javax.crypto.CipherSpi {
}
