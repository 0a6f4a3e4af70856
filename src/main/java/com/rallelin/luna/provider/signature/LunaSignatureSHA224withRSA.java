/*
 * RSA signer that signs a DigestInfo built from a SHA224 digest.
 */
package com.rallelin.luna.provider.signature;

public class LunaSignatureSHA224withRSA
    extends LunaSignatureRSAWithDigest
{
    public LunaSignatureSHA224withRSA()
    {
        super("SHA224");
    }
}
