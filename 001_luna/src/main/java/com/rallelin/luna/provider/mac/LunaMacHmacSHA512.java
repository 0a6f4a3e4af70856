package com.rallelin.luna.provider.mac;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaMacHmacSHA512 extends javax.crypto.MacSpi {
}
