package com.rallelin.luna.X509;

/**
 * Shell until its issue (SHELL).
 */
public abstract class AsnBase {
    public byte[] getEncoded() { throw new java.security.ProviderException("not yet"); }
}
