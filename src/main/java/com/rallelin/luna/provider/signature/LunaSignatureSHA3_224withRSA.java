package com.rallelin.luna.provider.signature;

public class LunaSignatureSHA3_224withRSA extends LunaSignatureRSA {
    /** Creates a new instance of LunaSignatureSHA3_224withRSA */
    public LunaSignatureSHA3_224withRSA() {
        // Unlike the PSS variant, this class does not override engineSetParameter.
        super(102L);
    }
}
