package com.rallelin.luna.provider.signature;

/**
 * Implementation of the Luna ECDSA Elliptic Curve Signature.
 * <p>
 * This implementation is to be used with SHA3-512 digests
 */
public class LunaSignatureSHA3_512withECDSA extends LunaSignatureECDSA {

    /** Creates a new instance of LunaSignatureSHA3_512withECDSA */
    public LunaSignatureSHA3_512withECDSA() {
        // Each SHA3 ECDSA class passes its own value; keep it matched to SHA3-512.
        super(4170L);
    }

}
