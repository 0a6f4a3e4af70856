package com.rallelin.luna.provider.cipher;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaCipherRSAOAEP extends javax.crypto.CipherSpi {
}
