package com.rallelin.luna.provider.digest;

/**
 * MD2 digest on the token.
 */
public class MD2 extends LunaDigest {
    public MD2() {
        super(512L);
    }

    @Override
    protected int engineGetDigestLength() {
        return 16; // 128 bits
    }
}
