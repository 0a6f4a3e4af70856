package com.rallelin.luna.provider.signature;

/**
 * Implementation of the Luna ECDSA Elliptic Curve Signature.
 * <p>
 * This implementation is to be used with SHA3-224 digests
 */
public class LunaSignatureSHA3_224withECDSA extends LunaSignatureECDSA {
    /**
     * Creates a new instance of LunaSignatureSHA3_224withECDSA
     */
    public LunaSignatureSHA3_224withECDSA() {
        // Each SHA3 ECDSA class passes its own value; keep it matched to SHA3-224.
        super(4167L);
    }
}
