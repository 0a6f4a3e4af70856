package com.rallelin.luna.provider.digest;

/**
 * SHA-512 digest on the token.
 */
public class Sha512 extends LunaDigest {
    public Sha512() {
        super(624L);
    }

    @Override
    protected int engineGetDigestLength() {
        return 64; // 512 bits
    }
}
