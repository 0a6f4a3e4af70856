/*
 * Represents a DSA public key stored on the token, either bound to an existing handle and slot or
 * created from y and domain parameters in the default slot. No value is cached: each getter reads
 * token attributes anew, and GetKeySpec combines them into a DSAPublicKeySpec.
 */
package com.rallelin.luna.provider.key;

import com.rallelin.luna.LunaSlotManager;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;

public class LunaPublicKeyDsa extends LunaPublicKey implements DSAPublicKey {
    static final long serialVersionUID = 0;

    public LunaPublicKeyDsa(int handle, int slot) {
        super(handle, slot);
    }

    /**
     * Creates the public key on the token.
     */
    public LunaPublicKeyDsa(BigInteger y, DSAParams params) {
        super(CreateObject(2L, 1L, EncodeX509("DSA", new DSAPublicKeySpec(y, params.getP(), params.getQ(), params.getG()))),
                LunaSlotManager.getInstance().getDefaultSlot());
    }

    public BigInteger getY() {
        return AttributeToBigInteger(GetLargeAttribute(17L));
    }

    public DSAParams getParams() {
        // P, Q and G come from three separate attribute reads, passed in the order
        // DSAParameterSpec takes them.
        return new DSAParameterSpec(AttributeToBigInteger(GetLargeAttribute(304L)),
                AttributeToBigInteger(GetLargeAttribute(305L)), AttributeToBigInteger(GetLargeAttribute(306L)));
    }

    protected KeySpec GetKeySpec() {
        DSAParams params = getParams();
        return new DSAPublicKeySpec(getY(), params.getP(), params.getQ(), params.getG());
    }
}
