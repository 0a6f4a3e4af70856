package com.rallelin.luna.provider.key;

/**
 * An RSA key on the token.
 */
public interface LunaKeyRsa {
    /**
     * The modulus length in bits.
     */
    int GetModulusLength();
}
