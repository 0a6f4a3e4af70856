package com.rallelin.luna.provider.digest;

/**
 * Shell until its issue (SHELL).
 */
public class LunaDigest extends java.security.MessageDigestSpi {
    public LunaDigest(long mech) {
    }
    protected void engineUpdate(byte input) { throw new java.security.ProviderException("not yet"); }
    protected void engineUpdate(byte[] input, int offset, int len) { throw new java.security.ProviderException("not yet"); }
    protected byte[] engineDigest() { throw new java.security.ProviderException("not yet"); }
    protected void engineReset() { throw new java.security.ProviderException("not yet"); }
}
