package com.rallelin.luna.provider.keyagree;

import com.rallelin.luna.LunaAPI;
import com.rallelin.luna.LunaException;
import com.rallelin.luna.LunaSession;
import com.rallelin.luna.LunaSessionManager;
import com.rallelin.luna.LunaSlotManager;
import com.rallelin.luna.provider.key.LunaKey;
import com.rallelin.luna.provider.key.LunaSecretKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

/**
 * Two-party key agreement on the token: the private key stays on the token, the peer's public
 * value is sent to the derive mechanism.
 */
public abstract class LunaKeyAgreement extends KeyAgreementSpi {

    private final long mMechType; // the derive mechanism
    protected LunaKey mKey; // our private key on the token
    private byte[] mPeerPublic; // the peer's public value, set by doPhase

    protected LunaKeyAgreement(long mechType) {
        mMechType = mechType;
    }

    /**
     * Our private key as a Luna key of the right type; software keys are injected.
     */
    protected abstract LunaKey TranslatePrivateKey(Key key) throws InvalidKeyException;

    /**
     * The public value of the peer's key, as the derive mechanism takes it.
     */
    protected abstract byte[] GetPeerPublicValue(Key key) throws InvalidKeyException;

    /**
     * The length in bytes of the whole secret, from our key's domain parameters.
     */
    protected abstract int SecretLength();

    protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
        mKey = TranslatePrivateKey(key);
        mPeerPublic = null;
    }

    /**
     * The domain parameters come with the key, so none may be given here.
     */
    protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (params != null) {
            throw new InvalidAlgorithmParameterException("Key agreement takes no parameters");
        }
        engineInit(key, random);
    }

    /**
     * Only two parties take part, so the one phase must be the last; no intermediate key is given.
     */
    protected Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException, IllegalStateException {
        if (mKey == null) {
            throw new IllegalStateException("Key agreement not initialized");
        }
        if (!lastPhase) {
            throw new IllegalStateException("Only two-party key agreement is supported");
        }
        mPeerPublic = GetPeerPublicValue(key);
        return null;
    }

    /**
     * The shared secret. It is derived as an extractable generic secret, read and deleted; the
     * agreement then needs a new doPhase.
     */
    protected byte[] engineGenerateSecret() throws IllegalStateException {
        byte[] peerPublic = PeerPublic();
        LunaAPI lunaAPI = LunaSlotManager.getInstance().getLunaAPI();
        LunaSession session = LunaSessionManager.getSession(mKey);

        try {
            int hSession = session.GetSessionHandle();
            // 16 is the generic secret key type; 0 bytes asks for the whole secret
            int hSecret = lunaAPI.DeriveKey(hSession, mMechType, mKey.GetKeyHandle(), peerPublic, 16L, 0, true);
            try {
                // attribute 17 is CKA_VALUE
                return lunaAPI.GetLargeAttribute(hSession, hSecret, 17L);
            } finally {
                lunaAPI.DeleteKey(hSession, hSecret);
            }
        } finally {
            session.Free();
        }
    }

    protected int engineGenerateSecret(byte[] sharedSecret, int offset)
            throws IllegalStateException, ShortBufferException {
        if (mPeerPublic == null) {
            throw new IllegalStateException("Key agreement has not been completed");
        }
        // checked before deriving, which ends the agreement
        if (sharedSecret.length - offset < SecretLength()) {
            throw new ShortBufferException("Need " + SecretLength() + " bytes for the shared secret");
        }
        byte[] secret = engineGenerateSecret();
        System.arraycopy(secret, 0, sharedSecret, offset, secret.length);
        return secret.length;
    }

    /**
     * The shared secret as a secret key of the algorithm on the token, extractable as the slot
     * manager says. DES, DES2 and DESede keys take their own length, AES and ARIA the longest of
     * 32, 24 and 16 bytes that the secret holds, other types the whole secret; the key value is
     * the leading bytes of the secret.
     */
    protected SecretKey engineGenerateSecret(String algorithm)
            throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException {
        long keyType;
        try {
            keyType = LunaKey.GetKeyType(algorithm);
        } catch (LunaException e) {
            throw new NoSuchAlgorithmException("Unsupported secret key algorithm " + algorithm);
        }

        byte[] peerPublic = PeerPublic();
        LunaSlotManager slotManager = LunaSlotManager.getInstance();
        LunaAPI lunaAPI = slotManager.getLunaAPI();
        LunaSession session = LunaSessionManager.getSession(mKey);

        try {
            int keyBytes = 0;
            if (keyType == 19L) {
                keyBytes = 8; // DES
            } else if (keyType == 20L) {
                keyBytes = 16; // DES2
            } else if (keyType == 21L) {
                keyBytes = 24; // DESede
            } else if ((keyType == 31L) || (keyType == 38L)) {
                // AES, ARIA
                int length = SecretLength();
                keyBytes = (length >= 32) ? 32 : ((length >= 24) ? 24 : 16);
            }
            int hKey = lunaAPI.DeriveKey(session.GetSessionHandle(), mMechType, mKey.GetKeyHandle(), peerPublic,
                    keyType, keyBytes, slotManager.areSecretKeysExtractable());
            return new LunaSecretKey(hKey, session.getSlot());
        } finally {
            session.Free();
        }
    }

    /**
     * The peer's public value for one derivation; doPhase must be called again for the next.
     */
    private byte[] PeerPublic() {
        if (mPeerPublic == null) {
            throw new IllegalStateException("Key agreement has not been completed");
        }
        byte[] peerPublic = mPeerPublic;
        mPeerPublic = null;
        return peerPublic;
    }
}
