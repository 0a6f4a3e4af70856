package com.rallelin.luna.provider.digest;

public class LunaDigestSHA3_224 extends LunaDigest {
    /** Creates a new instance of LunaDigestSHA3_224 */
    public LunaDigestSHA3_224() {
        super(693L); // SHA3-224 digest mechanism
    }

    /**
     * Length in bytes, reported through MessageDigest.getDigestLength: 224 / 8 = 28.
     */
    @Override
    protected int engineGetDigestLength() {
        return 28; // 224 bits
    }
}
