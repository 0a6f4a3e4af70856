package com.rallelin.luna.provider.cipher;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaCipherRSAX509 extends javax.crypto.CipherSpi {
}
