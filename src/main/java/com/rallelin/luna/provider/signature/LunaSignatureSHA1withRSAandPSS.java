/*
 * RSA-PSS signer using SHA1: hash mechanism 544 and MGF code 1.
 */
package com.rallelin.luna.provider.signature;

public class LunaSignatureSHA1withRSAandPSS
    extends LunaSignatureRSAWithDigestandPSS
{
    public LunaSignatureSHA1withRSAandPSS()
    {
        super("SHA1");
    }
}
