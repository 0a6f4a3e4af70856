package com.rallelin.luna.provider.signature;

public class LunaSignatureSHA3_256withRSA extends LunaSignatureRSA {
    /** Creates a new instance of LunaSignatureSHA3_256withRSA */
    public LunaSignatureSHA3_256withRSA() {
        // Unlike the PSS variant, this class does not override engineSetParameter.
        super(96L);
    }
}
