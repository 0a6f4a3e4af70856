package com.rallelin.luna.provider.param;

/**
 * Shell until its issue (SHELL).
 */
public class LunaParameterSpecOAEP implements java.security.spec.AlgorithmParameterSpec {
    public LunaParameterSpecOAEP(String hashType, long mgfType, long sourceType, byte[] sourceData) { }
    public String GetHashMechType() { return null; }
    public long GetMgfType() { return 0; }
    public long GetSourceType() { return 0; }
    public byte[] GetSourceData() { return null; }
}
