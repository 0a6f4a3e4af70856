package com.rallelin.luna.provider.signature;

/**
 * Shell until its issue (SHELL).
 */
public class LunaSignatureECDSAWithDigest extends LunaSignatureECDSA {
    public LunaSignatureECDSAWithDigest(String digest) {
    }
}
