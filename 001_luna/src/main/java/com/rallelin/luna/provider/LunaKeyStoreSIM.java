package com.rallelin.luna.provider;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaKeyStoreSIM extends java.security.KeyStoreSpi {
}
