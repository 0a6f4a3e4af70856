package com.rallelin.luna.provider.cipher;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaCipherRC2Cbc extends javax.crypto.CipherSpi {
}
