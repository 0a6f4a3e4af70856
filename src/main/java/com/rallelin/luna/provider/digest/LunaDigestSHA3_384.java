package com.rallelin.luna.provider.digest;

public class LunaDigestSHA3_384 extends LunaDigest {
    /** Creates a new instance of LunaDigestSHA3_384 */
    public LunaDigestSHA3_384() {
        super(704L); // SHA3-384 digest mechanism
    }

    /**
     * Length in bytes, reported through MessageDigest.getDigestLength: 384 / 8 = 48.
     */
    @Override
    protected int engineGetDigestLength() {
        return 48; // 384 bits
    }
}
