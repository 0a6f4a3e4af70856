/*
 * RSA private key on the token that exposes its modulus and modulus length but no private
 * exponent.
 */
package com.rallelin.luna.provider.key;

import java.math.BigInteger;
import java.security.interfaces.RSAKey;

public class LunaPrivateKeyRsa extends LunaPrivateKey implements RSAKey, LunaKeyRsa {
    static final long serialVersionUID = 0;

    public LunaPrivateKeyRsa(int handle, int slot) {
        super(handle, slot);
    }

    /**
     * The attribute bytes are read as unsigned, so the modulus is never negative.
     */
    public BigInteger getModulus() {
        return AttributeToBigInteger(GetLargeAttribute(288L));
    }

    /**
     * A numeric attribute narrowed to int.
     */
    public int GetModulusLength() {
        return (int) GetSmallAttribute(289L);
    }
}
