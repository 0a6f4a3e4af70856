package com.rallelin.luna.provider.digest;

/**
 * Shell until its issue (SHELL).
 */
public abstract class SHA extends java.security.MessageDigestSpi {
}
