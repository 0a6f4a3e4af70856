package com.rallelin.luna.provider.mac;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaMacHmacMD5 extends javax.crypto.MacSpi {
}
