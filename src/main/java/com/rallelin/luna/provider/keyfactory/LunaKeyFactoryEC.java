package com.rallelin.luna.provider.keyfactory;

import com.rallelin.luna.LunaException;
import com.rallelin.luna.provider.key.LunaKey;
import com.rallelin.luna.provider.key.LunaPrivateKeyECDsa;
import com.rallelin.luna.provider.key.LunaPublicKeyECDsa;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * EC key factory: keys from specs are made by the JDK's EC provider and then put on the token, as
 * public keys from their point and curve and as injected private keys. ECPublicKeySpec,
 * X509EncodedKeySpec, ECPrivateKeySpec and PKCS8EncodedKeySpec are accepted.
 */
public class LunaKeyFactoryEC extends KeyFactorySpi {

    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        ECPublicKey key = (ECPublicKey) SoftwareFactory().generatePublic(keySpec);
        return new LunaPublicKeyECDsa(key.getW(), key.getParams());
    }

    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        return LunaKey.InjectPrivateKey(SoftwareFactory().generatePrivate(keySpec));
    }

    /**
     * Public keys give their point and curve or their X.509 encoding. A private key on the token
     * gives no spec, as its value stays there.
     */
    protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec)
            throws InvalidKeySpecException {
        return SoftwareFactory().getKeySpec(key, keySpec);
    }

    /**
     * EC keys of the token are returned as they are; software EC keys are put on the token.
     */
    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        if (key instanceof LunaPublicKeyECDsa || key instanceof LunaPrivateKeyECDsa) {
            return key;
        } else if (key instanceof ECPublicKey) {
            ECPublicKey ecpub = (ECPublicKey) key;
            return new LunaPublicKeyECDsa(ecpub.getW(), ecpub.getParams());
        } else if (key instanceof ECPrivateKey) {
            return LunaKey.InjectPrivateKey((ECPrivateKey) key);
        }
        throw new InvalidKeyException("Invalid key type: " + key.getClass());
    }

    private static KeyFactory SoftwareFactory() {
        try {
            return KeyFactory.getInstance("EC", "SunEC");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new LunaException("Couldn't find the SunEC key factory", e);
        }
    }
}
