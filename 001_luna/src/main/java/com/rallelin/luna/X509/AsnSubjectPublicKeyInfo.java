package com.rallelin.luna.X509;

/**
 * Shell until its issue (SHELL).
 */
public class AsnSubjectPublicKeyInfo extends AsnBase {
    public AsnSubjectPublicKeyInfo(byte[] encoded) { }
    public java.security.PublicKey GetKey() { throw new java.security.ProviderException("not yet"); }
}
