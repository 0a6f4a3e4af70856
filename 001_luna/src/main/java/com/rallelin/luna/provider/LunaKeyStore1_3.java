package com.rallelin.luna.provider;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaKeyStore1_3 extends java.security.KeyStoreSpi {
}
