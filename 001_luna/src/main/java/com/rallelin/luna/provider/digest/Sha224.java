package com.rallelin.luna.provider.digest;

/**
 * Shell until its issue (SHELL).
 */
public abstract class Sha224 extends java.security.MessageDigestSpi {
}
