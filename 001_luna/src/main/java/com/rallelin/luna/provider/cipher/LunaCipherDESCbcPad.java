package com.rallelin.luna.provider.cipher;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaCipherDESCbcPad extends javax.crypto.CipherSpi {
}
