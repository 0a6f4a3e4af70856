package com.rallelin.luna.provider.signature;

/**
 * MD2withRSA: PKCS#1 v1.5 signature over a DigestInfo built from a software MD2 digest.
 */
public class LunaSignatureMD2withRSA
    extends LunaSignatureRSAWithDigest
{
    public LunaSignatureMD2withRSA()
    {
        super("MD2");
    }
}
