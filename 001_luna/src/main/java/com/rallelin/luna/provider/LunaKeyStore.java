package com.rallelin.luna.provider;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaKeyStore extends java.security.KeyStoreSpi {
}
