package com.rallelin.luna.provider.digest;

public class LunaDigestSHA3_256 extends LunaDigest {
    /** Creates a new instance of LunaDigestSHA3_256 */
    public LunaDigestSHA3_256() {
        super(688L); // SHA3-256 digest mechanism
    }

    /**
     * Length in bytes, reported through MessageDigest.getDigestLength: 256 / 8 = 32.
     */
    @Override
    protected int engineGetDigestLength() {
        return 32; // 256 bits
    }
}
