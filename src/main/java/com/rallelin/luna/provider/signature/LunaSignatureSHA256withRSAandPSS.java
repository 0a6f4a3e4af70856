/*
 * RSA-PSS signer using SHA256: hash mechanism 592 and MGF code 2.
 */
package com.rallelin.luna.provider.signature;

public class LunaSignatureSHA256withRSAandPSS
    extends LunaSignatureRSAWithDigestandPSS 
{
    public LunaSignatureSHA256withRSAandPSS()
    {
        super("SHA256"); 
    }
}
