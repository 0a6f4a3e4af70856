package com.rallelin.luna.provider.digest;

/**
 * Shell until its issue (SHELL).
 */
public abstract class Sha384 extends java.security.MessageDigestSpi {
}
