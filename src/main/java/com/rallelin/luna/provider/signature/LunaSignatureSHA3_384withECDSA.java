package com.rallelin.luna.provider.signature;

/**
 * Implementation of the Luna ECDSA Elliptic Curve Signature.
 * <p>
 * This implementation is to be used with SHA3-384 digests
 */
public class LunaSignatureSHA3_384withECDSA extends LunaSignatureECDSA {

    /** Creates a new instance of LunaSignatureSHA3_384withECDSA */
    public LunaSignatureSHA3_384withECDSA() {
        // Each SHA3 ECDSA class passes its own value; keep it matched to SHA3-384.
        super(4169L);
    }

}
