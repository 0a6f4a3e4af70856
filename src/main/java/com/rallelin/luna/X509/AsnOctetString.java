package com.rallelin.luna.X509;

/**
 * ASN.1 OCTET STRING.
 */
public class AsnOctetString extends AsnBase {
    private AsnOctetString(byte[] value) {
        mTag = 0x04;
        mValue = value;
    }

    /**
     * @param value
     *            The octets. Takes ownership.
     */
    public static AsnOctetString ConstructOctetString(byte[] value) {
        return new AsnOctetString(value);
    }
}
