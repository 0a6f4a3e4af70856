/*
 * Diffie-Hellman public key on the token. getY and getParams read attributes on each call, and
 * GetKeySpec joins them so the base class can encode the key as X.509.
 */
package com.rallelin.luna.provider.key;

import java.math.BigInteger;
import java.security.spec.KeySpec;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

public class LunaPublicKeyDh extends LunaPublicKey implements DHPublicKey {
    static final long serialVersionUID = 0;

    public LunaPublicKeyDh(int handle, int slot) {
        super(handle, slot);
    }

    public BigInteger getY() {
        return AttributeToBigInteger(GetLargeAttribute(17L));
    }

    public DHParameterSpec getParams() {
        return new DHParameterSpec(AttributeToBigInteger(GetLargeAttribute(304L)), AttributeToBigInteger(GetLargeAttribute(306L)));
    }

    /**
     * DHPublicKeySpec takes y, then p, then g; keeping params avoids asking the token for p and g
     * twice.
     */
    protected KeySpec GetKeySpec() {
        DHParameterSpec params = getParams();
        return new DHPublicKeySpec(getY(), params.getP(), params.getG());
    }
}
