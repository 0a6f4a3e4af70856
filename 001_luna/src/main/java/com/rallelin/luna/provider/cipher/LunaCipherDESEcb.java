package com.rallelin.luna.provider.cipher;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaCipherDESEcb extends javax.crypto.CipherSpi {
}
