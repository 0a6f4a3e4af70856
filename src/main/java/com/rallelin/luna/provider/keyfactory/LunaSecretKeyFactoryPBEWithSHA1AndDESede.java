package com.rallelin.luna.provider.keyfactory;

/**
 * Makes PBEWithSHA1AndDESede keys from a PBEKeySpec.
 */
public class LunaSecretKeyFactoryPBEWithSHA1AndDESede extends LunaSecretKeyFactoryPBE {

    public LunaSecretKeyFactoryPBEWithSHA1AndDESede() {
        super("PBEWithSHA1AndDESede");
    }
}
