package com.rallelin.luna.provider.cipher;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaCipherRC2CbcPad extends javax.crypto.CipherSpi {
}
