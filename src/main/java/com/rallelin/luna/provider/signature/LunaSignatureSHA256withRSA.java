/*
 * RSA signer that signs a DigestInfo built from a SHA256 digest.
 */
package com.rallelin.luna.provider.signature;

public class LunaSignatureSHA256withRSA
    extends LunaSignatureRSAWithDigest
{
    public LunaSignatureSHA256withRSA()
    {
        super("SHA256");
    }
}
