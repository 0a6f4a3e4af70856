package com.rallelin.luna.provider.cipher;

/**
 * Shell until its issue (SHELL).
 */
public class LunaPadISO10126 {
    public byte[] addISO10126Padding(byte[] data, int len, int blockSize, int totalSoFar) { throw new java.security.ProviderException("not yet"); }
    public int length() { throw new java.security.ProviderException("not yet"); }
    public int removeISO10126Padding(byte[] buf, int len) { throw new java.security.ProviderException("not yet"); }
}
