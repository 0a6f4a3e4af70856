package com.rallelin.luna.provider.digest;

public class LunaDigestSHA3_512 extends LunaDigest {
    /** Creates a new instance of LunaDigestSHA3_512 */
    public LunaDigestSHA3_512() {
        super(720L); // SHA3-512 digest mechanism
    }

    /**
     * Length in bytes, reported through MessageDigest.getDigestLength: 512 / 8 = 64.
     */
    @Override
    protected int engineGetDigestLength() {
        return 64; // 512 bits
    }
}
