package com.rallelin.luna.X509;

/**
 * Shell until its issue (SHELL).
 */
public class AsnOctetString extends AsnBase {
    public static AsnOctetString ConstructOctetString(byte[] value) { throw new java.security.ProviderException("not yet"); }
}
