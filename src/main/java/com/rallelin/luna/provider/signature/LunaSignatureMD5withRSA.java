package com.rallelin.luna.provider.signature;

/**
 * MD5withRSA: PKCS#1 v1.5 signature over a DigestInfo built from a software MD5 digest.
 */
public class LunaSignatureMD5withRSA
    extends LunaSignatureRSAWithDigest
{
    public LunaSignatureMD5withRSA()
    {
        super("MD5");
    }
}
