package com.rallelin.luna.provider.param;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaParametersIv extends java.security.AlgorithmParametersSpi {
}
