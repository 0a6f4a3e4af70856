package com.rallelin.luna.X509;

/**
 * Shell until its issue (SHELL).
 */
public class AsnInteger extends AsnBase {
    public AsnInteger(java.math.BigInteger value) { }
    public java.math.BigInteger GetBigIntegerValue() { throw new java.security.ProviderException("not yet"); }
}
