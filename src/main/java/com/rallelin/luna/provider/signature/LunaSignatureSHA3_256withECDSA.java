package com.rallelin.luna.provider.signature;

/**
 * Implementation of the Luna ECDSA Elliptic Curve Signature.
 * <p>
 * This implementation is to be used with SHA3-256 digests
 */
public class LunaSignatureSHA3_256withECDSA extends LunaSignatureECDSA {

    /**
     * Creates a new instance of LunaSignatureSHA3_256withECDSA
     */
    public LunaSignatureSHA3_256withECDSA() {
        // Each SHA3 ECDSA class passes its own value; keep it matched to SHA3-256.
        super(4168L);
    }

}
