/*
 * Diffie-Hellman private key on the token that exposes only its group parameters.
 */
package com.rallelin.luna.provider.key;

import javax.crypto.interfaces.DHKey;
import javax.crypto.spec.DHParameterSpec;

public class LunaPrivateKeyDh extends LunaPrivateKey implements DHKey {
    static final long serialVersionUID = 0;

    public LunaPrivateKeyDh(int handle, int slot) {
        super(handle, slot);
    }

    /**
     * Each call reads the token again; the bytes are taken as unsigned, so p and g are never
     * negative.
     */
    public DHParameterSpec getParams() {
        return new DHParameterSpec(AttributeToBigInteger(GetLargeAttribute(304L)), AttributeToBigInteger(GetLargeAttribute(306L)));
    }
}
