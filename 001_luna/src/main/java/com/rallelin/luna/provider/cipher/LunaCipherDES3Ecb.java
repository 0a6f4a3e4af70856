package com.rallelin.luna.provider.cipher;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaCipherDES3Ecb extends javax.crypto.CipherSpi {
}
