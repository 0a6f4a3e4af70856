package com.rallelin.luna.provider.digest;

/**
 * Shell until its issue (SHELL).
 */
public abstract class MD5 extends java.security.MessageDigestSpi {
}
