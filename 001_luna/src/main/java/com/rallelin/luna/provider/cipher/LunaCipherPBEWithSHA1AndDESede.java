package com.rallelin.luna.provider.cipher;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaCipherPBEWithSHA1AndDESede extends javax.crypto.CipherSpi {
}
