/*
 * DSA signer created with mechanism code 18 for LunaSignatureDSA.
 */
package com.rallelin.luna.provider.signature;

public class LunaSignatureSHA1withDSA
    extends LunaSignatureDSA
{
    public LunaSignatureSHA1withDSA()
    {
        super(18L); // CKM_DSA_SHA1
    }
}
