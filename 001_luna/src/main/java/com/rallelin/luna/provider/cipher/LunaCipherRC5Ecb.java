package com.rallelin.luna.provider.cipher;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaCipherRC5Ecb extends javax.crypto.CipherSpi {
}
