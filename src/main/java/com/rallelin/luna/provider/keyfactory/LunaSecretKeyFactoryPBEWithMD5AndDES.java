package com.rallelin.luna.provider.keyfactory;

/**
 * Makes PBEWithMD5AndDES keys from a PBEKeySpec.
 */
public class LunaSecretKeyFactoryPBEWithMD5AndDES extends LunaSecretKeyFactoryPBE {

    public LunaSecretKeyFactoryPBEWithMD5AndDES() {
        super("PBEWithMD5AndDES");
    }
}
