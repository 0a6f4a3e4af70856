package com.rallelin.luna.provider;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaRandom extends java.security.SecureRandomSpi {
}
