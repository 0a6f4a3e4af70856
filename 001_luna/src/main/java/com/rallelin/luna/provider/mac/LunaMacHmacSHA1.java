package com.rallelin.luna.provider.mac;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaMacHmacSHA1 extends javax.crypto.MacSpi {
}
