/*
 * DSA private key on the token that exposes its domain parameters p, q and g, read from three
 * attributes.
 */
package com.rallelin.luna.provider.key;

import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAParameterSpec;

public class LunaPrivateKeyDsa extends LunaPrivateKey implements DSAKey {
    static final long serialVersionUID = 0;

    public LunaPrivateKeyDsa(int handle, int slot) {
        super(handle, slot);
    }

    /**
     * Builds a fresh spec on every call from unsigned attribute bytes.
     */
    public DSAParams getParams() {
        return new DSAParameterSpec(AttributeToBigInteger(GetLargeAttribute(304L)),
                AttributeToBigInteger(GetLargeAttribute(305L)), AttributeToBigInteger(GetLargeAttribute(306L)));
    }
}
