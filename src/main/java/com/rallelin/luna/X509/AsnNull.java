package com.rallelin.luna.X509;

/**
 * ASN.1 NULL, as used for the parameters of digest algorithm identifiers.
 */
public class AsnNull extends AsnBase {
    public AsnNull() {
        mTag = 0x05;
        mValue = new byte[0];
    }
}
