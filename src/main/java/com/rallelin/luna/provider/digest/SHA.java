package com.rallelin.luna.provider.digest;

/**
 * SHA-1 digest on the token.
 */
public class SHA extends LunaDigest {
    public SHA() {
        super(544L);
    }

    @Override
    protected int engineGetDigestLength() {
        return 20; // 160 bits
    }
}
