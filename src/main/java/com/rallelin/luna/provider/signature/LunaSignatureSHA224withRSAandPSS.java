/*
 * RSA-PSS signer using SHA224: hash mechanism 597 and MGF code 5.
 */
package com.rallelin.luna.provider.signature;

public class LunaSignatureSHA224withRSAandPSS
    extends LunaSignatureRSAWithDigestandPSS
{
    public LunaSignatureSHA224withRSAandPSS()
    {
        super("SHA224");
    }
}
