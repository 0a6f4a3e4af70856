/*
 * Plugs Diffie-Hellman into the shared key-agreement flow: it accepts a token DH private key or
 * injects a software one, hands the peer's y as attribute bytes to the derive step, and sizes the
 * secret from our key's prime.
 */
package com.rallelin.luna.provider.keyagree;

import com.rallelin.luna.provider.key.LunaKey;
import com.rallelin.luna.provider.key.LunaPrivateKey;
import com.rallelin.luna.provider.key.LunaPrivateKeyDh;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

/**
 * Diffie-Hellman key agreement on the token (CKM_DH_PKCS_DERIVE); the peer's value is y.
 */
public class LunaKeyAgreementDh extends LunaKeyAgreement {

    public LunaKeyAgreementDh() {
        super(33L); // CKM_DH_PKCS_DERIVE
    }

    protected LunaKey TranslatePrivateKey(Key key) throws InvalidKeyException {
        // A token private key of another algorithm falls through to the InvalidKeyException rather
        // than being injected.
        if (key instanceof LunaPrivateKey) {
            if (key instanceof LunaPrivateKeyDh) {
                return (LunaKey) key;
            }
        } else if (key instanceof DHPrivateKey) {
            return LunaKey.InjectPrivateKey((DHPrivateKey) key);
        }
        throw new InvalidKeyException("Invalid private key type: " + key.getClass());
    }

    protected byte[] GetPeerPublicValue(Key key) throws InvalidKeyException {
        if (!(key instanceof DHPublicKey)) {
            throw new InvalidKeyException("Invalid public key type: " + key.getClass());
        }
        return LunaKey.BigIntegerToAttribute(((DHPublicKey) key).getY());
    }

    /**
     * The secret is as long as the prime.
     */
    protected int SecretLength() {
        // Rounds the prime's bit length up to whole bytes, so a 2048-bit or a 2047-bit prime both
        // give 256; mKey is the key that engineInit stored.
        return (((LunaPrivateKeyDh) mKey).getParams().getP().bitLength() + 7) / 8;
    }
}
