package com.rallelin.luna.provider.digest;

/**
 * MD5 digest on the token.
 */
public class MD5 extends LunaDigest {
    public MD5() {
        super(528L);
    }

    @Override
    protected int engineGetDigestLength() {
        return 16; // 128 bits
    }
}
