package com.rallelin.luna.provider.digest;

/**
 * SHA-224 digest on the token.
 */
public class Sha224 extends LunaDigest {
    public Sha224() {
        super(597L);
    }

    @Override
    protected int engineGetDigestLength() {
        return 28; // 224 bits
    }
}
