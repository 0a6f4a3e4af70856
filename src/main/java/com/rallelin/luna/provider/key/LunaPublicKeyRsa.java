/*
 * Represents an RSA public key stored on the token, bound to an existing handle or created in the
 * default slot; modulus, exponent and modulus length are read from token attributes on every call.
 */
package com.rallelin.luna.provider.key;

import com.rallelin.luna.LunaSlotManager;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;

public class LunaPublicKeyRsa extends LunaPublicKey implements RSAPublicKey, LunaKeyRsa {
    static final long serialVersionUID = 0;

    public LunaPublicKeyRsa(int handle, int slot) {
        super(handle, slot);
    }

    /**
     * Creates the public key on the token.
     */
    public LunaPublicKeyRsa(BigInteger exponent, BigInteger modulus) {
        // The constructor takes the exponent first, but RSAPublicKeySpec takes the modulus first,
        // so the arguments are swapped here.
        super(CreateObject(2L, 0L, EncodeX509("RSA", new RSAPublicKeySpec(modulus, exponent))),
                LunaSlotManager.getInstance().getDefaultSlot());
    }

    public BigInteger getModulus() {
        return AttributeToBigInteger(GetLargeAttribute(288L));
    }

    public BigInteger getPublicExponent() {
        return AttributeToBigInteger(GetLargeAttribute(290L));
    }

    public int GetModulusLength() {
        return (int) GetSmallAttribute(289L);
    }

    protected KeySpec GetKeySpec() {
        return new RSAPublicKeySpec(getModulus(), getPublicExponent());
    }
}
