package com.rallelin.luna.provider;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaKeyStoreMP extends java.security.KeyStoreSpi {
}
