package com.rallelin.luna.provider.signature;

public class LunaSignatureSHA3_384withRSA extends LunaSignatureRSA {
    /** Creates a new instance of LunaSignatureSHA3_384withRSA */
    public LunaSignatureSHA3_384withRSA() {
        // Unlike the PSS variant, this class does not override engineSetParameter.
        super(97L);
    }
}
