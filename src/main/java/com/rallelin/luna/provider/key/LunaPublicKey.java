package com.rallelin.luna.provider.key;

import com.rallelin.luna.LunaException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;

/**
 * A public key on the token; it encodes as X.509.
 */
public abstract class LunaPublicKey extends LunaKey implements PublicKey {
    static final long serialVersionUID = 0;

    protected LunaPublicKey(int handle, int slot) {
        super(handle, slot);
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        return EncodeX509(getAlgorithm(), GetKeySpec());
    }

    /**
     * The key's public values as a JCA key spec.
     */
    protected abstract KeySpec GetKeySpec();

    /**
     * The X.509 encoding of a public key spec, made by the JDK's provider of that algorithm.
     */
    protected static byte[] EncodeX509(String algorithm, KeySpec spec) {
        String provider = algorithm.equals("RSA") ? "SunRsaSign" : algorithm.equals("DSA") ? "SUN"
                : algorithm.equals("EC") ? "SunEC" : "SunJCE";
        try {
            return KeyFactory.getInstance(algorithm, provider).generatePublic(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new LunaException("Couldn't encode " + algorithm + " public key", e);
        }
    }
}
