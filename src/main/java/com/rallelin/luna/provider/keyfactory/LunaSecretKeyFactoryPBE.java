/*
 * Wraps passwords into LunaPBEKey objects labelled with the algorithm each subclass passes in.
 * Only the password survives; any salt or iteration count in the spec or key is dropped, since
 * LunaPBEKey reports neither.
 */
package com.rallelin.luna.provider.keyfactory;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.PBEKeySpec;

/**
 * Makes PBE keys, which hold the password, from a PBEKeySpec.
 */
public abstract class LunaSecretKeyFactoryPBE extends SecretKeyFactorySpi {

    private final String mAlgorithm;

    protected LunaSecretKeyFactoryPBE(String algorithm) {
        mAlgorithm = algorithm;
    }

    protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof PBEKeySpec == false) {
            throw new InvalidKeySpecException("A PBEKeySpec is needed");
        }
        return new LunaPBEKey(mAlgorithm, ((PBEKeySpec) keySpec).getPassword());
    }

    protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec) throws InvalidKeySpecException {
        // isAssignableFrom also accepts supertypes, so asking for KeySpec.class works; the spec
        // returned carries the password only.
        if ((key instanceof PBEKey == false) || (keySpec.isAssignableFrom(PBEKeySpec.class) == false)) {
            throw new InvalidKeySpecException("Only a PBEKey gives a PBEKeySpec");
        }
        return new PBEKeySpec(((PBEKey) key).getPassword());
    }

    protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
        if (key instanceof PBEKey == false) {
            throw new InvalidKeyException("A PBEKey is needed");
        }
        // Any PBEKey is rewrapped under this factory's algorithm, whatever algorithm the key
        // itself names.
        return new LunaPBEKey(mAlgorithm, ((PBEKey) key).getPassword());
    }
}
