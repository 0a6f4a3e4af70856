package com.rallelin.luna.provider.cipher;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaCipherDESCbc extends javax.crypto.CipherSpi {
}
