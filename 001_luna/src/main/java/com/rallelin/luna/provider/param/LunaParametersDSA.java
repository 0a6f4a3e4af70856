package com.rallelin.luna.provider.param;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaParametersDSA extends java.security.AlgorithmParametersSpi {
}
