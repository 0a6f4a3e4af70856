package com.rallelin.luna.X509;

/**
 * Shell until its issue (SHELL).
 */
public class AsnAlgorithmIdentifier extends AsnBase {
    public static AsnAlgorithmIdentifier GetInstance(String digestName, AsnBase parameters) { throw new java.security.ProviderException("not yet"); }
}
