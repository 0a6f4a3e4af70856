package com.rallelin.luna.provider.digest;

/**
 * Shell until its issue (SHELL).
 */
public abstract class MD2 extends java.security.MessageDigestSpi {
}
