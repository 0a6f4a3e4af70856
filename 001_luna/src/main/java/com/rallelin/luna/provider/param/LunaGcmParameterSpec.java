package com.rallelin.luna.provider.param;

/**
 * Shell until its issue (SHELL).
 */
public class LunaGcmParameterSpec implements java.security.spec.AlgorithmParameterSpec {
    public LunaGcmParameterSpec(byte[] iv, byte[] aad, int tagBits) { }
}
