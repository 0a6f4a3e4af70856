package com.rallelin.luna.provider.digest;

/**
 * SHA-256 digest on the token.
 */
public class Sha256 extends LunaDigest {
    public Sha256() {
        super(592L);
    }

    @Override
    protected int engineGetDigestLength() {
        return 32; // 256 bits
    }
}
