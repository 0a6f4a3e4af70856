package com.rallelin.luna.provider.cipher;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaCipherRSAPKCS extends javax.crypto.CipherSpi {
}
