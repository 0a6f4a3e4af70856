/*
 * RSA signer that signs a DigestInfo built from a SHA384 digest.
 */
package com.rallelin.luna.provider.signature;

public class LunaSignatureSHA384withRSA
    extends LunaSignatureRSAWithDigest
{
    public LunaSignatureSHA384withRSA()
    {
        super("SHA384");
    }
}
