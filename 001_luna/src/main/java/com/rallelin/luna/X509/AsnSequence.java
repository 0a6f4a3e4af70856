package com.rallelin.luna.X509;

/**
 * Shell until its issue (SHELL).
 */
public class AsnSequence extends AsnBase {
    public AsnSequence(AsnBase[] items) { }
    public AsnSequence(byte[] encoded, int offset, int length) { }
    public int GetSequenceSize() { throw new java.security.ProviderException("not yet"); }
    public AsnBase GetItem(int index) { throw new java.security.ProviderException("not yet"); }
}
