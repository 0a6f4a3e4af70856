package com.rallelin.luna.provider.signature;

/**
 * Shell until its issue (SHELL).
 */
public class LunaSignatureDSA extends LunaSignature {
    public LunaSignatureDSA(long mech) {
        super(mech);
    }
    protected void engineInitVerify(java.security.PublicKey key) { throw new java.security.ProviderException("not yet"); }
    protected void engineInitSign(java.security.PrivateKey key) { throw new java.security.ProviderException("not yet"); }
    protected byte[] EncodeSignature(byte[] sig, int offset, int length) { throw new java.security.ProviderException("not yet"); }
    protected byte[] DecodeSignature(byte[] sig, int offset, int length) { throw new java.security.ProviderException("not yet"); }
}
