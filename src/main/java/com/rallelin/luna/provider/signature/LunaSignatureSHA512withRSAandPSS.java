/*
 * RSA-PSS signer using SHA512: hash mechanism 624 and MGF code 4.
 */
package com.rallelin.luna.provider.signature;

public class LunaSignatureSHA512withRSAandPSS
    extends LunaSignatureRSAWithDigestandPSS
{
    public LunaSignatureSHA512withRSAandPSS()
    {
        super("SHA512");
    }
}
