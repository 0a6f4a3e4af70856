/*
 * RSA-PSS signer using SHA384: hash mechanism 608 and MGF code 3.
 */
package com.rallelin.luna.provider.signature;

public class LunaSignatureSHA384withRSAandPSS
    extends LunaSignatureRSAWithDigestandPSS
{
    public LunaSignatureSHA384withRSAandPSS()
    {
        super("SHA384");
    }
}
