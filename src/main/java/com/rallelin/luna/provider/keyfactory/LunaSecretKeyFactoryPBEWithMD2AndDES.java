package com.rallelin.luna.provider.keyfactory;

/**
 * Makes PBEWithMD2AndDES keys from a PBEKeySpec.
 */
public class LunaSecretKeyFactoryPBEWithMD2AndDES extends LunaSecretKeyFactoryPBE {

    public LunaSecretKeyFactoryPBEWithMD2AndDES() {
        super("PBEWithMD2AndDES");
    }
}
