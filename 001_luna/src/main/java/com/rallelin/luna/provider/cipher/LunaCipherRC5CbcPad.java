package com.rallelin.luna.provider.cipher;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaCipherRC5CbcPad extends javax.crypto.CipherSpi {
}
