package com.rallelin.luna.provider.digest;

/**
 * SHA-384 digest on the token.
 */
public class Sha384 extends LunaDigest {
    public Sha384() {
        super(608L);
    }

    @Override
    protected int engineGetDigestLength() {
        return 48; // 384 bits
    }
}
