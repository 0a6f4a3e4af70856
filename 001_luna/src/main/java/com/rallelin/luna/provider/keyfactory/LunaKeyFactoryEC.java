package com.rallelin.luna.provider.keyfactory;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaKeyFactoryEC extends java.security.KeyFactorySpi {
}
