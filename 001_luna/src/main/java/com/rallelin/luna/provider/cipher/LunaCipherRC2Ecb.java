package com.rallelin.luna.provider.cipher;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaCipherRC2Ecb extends javax.crypto.CipherSpi {
}
