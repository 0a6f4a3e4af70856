package com.rallelin.luna.provider.param;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaParametersGcm extends java.security.AlgorithmParametersSpi {
}
