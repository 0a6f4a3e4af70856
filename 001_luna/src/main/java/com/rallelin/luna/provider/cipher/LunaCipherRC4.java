package com.rallelin.luna.provider.cipher;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaCipherRC4 extends javax.crypto.CipherSpi {
}
