package com.rallelin.luna.provider.signature;

public class LunaSignatureSHA3_512withRSA extends LunaSignatureRSA {
    /** Creates a new instance of LunaSignatureSHA3_512withRSA */
    public LunaSignatureSHA3_512withRSA() {
        // Unlike the PSS variant, this class does not override engineSetParameter.
        super(98L);
    }
}
