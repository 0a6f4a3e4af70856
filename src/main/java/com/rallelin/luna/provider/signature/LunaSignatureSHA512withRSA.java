/*
 * RSA signer that signs a DigestInfo built from a SHA512 digest.
 */
package com.rallelin.luna.provider.signature;

public class LunaSignatureSHA512withRSA
    extends LunaSignatureRSAWithDigest
{
    public LunaSignatureSHA512withRSA()
    {
        super("SHA512");
    }
}
