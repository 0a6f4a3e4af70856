package com.rallelin.luna.X509;

import java.math.BigInteger;

/**
 * ASN.1 INTEGER: the two's-complement big-endian bytes of the value, fewest possible.
 */
public class AsnInteger extends AsnBase {
    public AsnInteger(BigInteger value) {
        mTag = 0x02;
        mValue = value.toByteArray();
    }

    public BigInteger GetBigIntegerValue() {
        return new BigInteger(mValue);
    }
}
