/*
 * RSA signer that signs a DigestInfo built from a SHA1 digest.
 */
package com.rallelin.luna.provider.signature;

public class LunaSignatureSHA1withRSA
    extends LunaSignatureRSAWithDigest
{
    public LunaSignatureSHA1withRSA()
    {
        super("SHA1");
    }
}
