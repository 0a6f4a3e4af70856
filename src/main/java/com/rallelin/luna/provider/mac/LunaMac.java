package com.rallelin.luna.provider.mac;

import com.rallelin.luna.LunaAPI;
import com.rallelin.luna.LunaSession;
import com.rallelin.luna.LunaSessionManager;
import com.rallelin.luna.LunaSlotManager;
import com.rallelin.luna.provider.key.LunaSecretKey;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;
import javax.crypto.SecretKey;

/**
 * Base for the token HMACs: SignInit, SignUpdate and SignFinal with the mechanism on one session
 * of the key's slot, held from the first input until the MAC is done or reset.
 */
public class LunaMac extends MacSpi {

    protected long mMechType;
    protected int mLength; // MAC length in bytes
    protected LunaSecretKey mKey;
    private LunaSession mSession;
    private final LunaAPI lunaAPI;

    public LunaMac(long mech, int length) {
        lunaAPI = LunaSlotManager.getInstance().getLunaAPI();
        mMechType = mech;
        mLength = length;
        mKey = null;
        mSession = null;
    }

    /**
     * Starts the operation on the token unless one is active.
     */
    private void begin() {
        if (mSession == null) {
            mSession = LunaSessionManager.getSession(mKey);
            try {
                lunaAPI.SignInit(mSession.GetSessionHandle(), mMechType, mKey.GetKeyHandle(), new byte[0]);
            } catch (RuntimeException e) {
                free();
                throw e;
            }
        }
    }

    private void free() {
        mSession.Free();
        mSession = null;
    }

    protected int engineGetMacLength() {
        return mLength;
    }

    /**
     * A software secret key is put on the token first; parameters are ignored.
     */
    protected void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException {
        engineReset();
        if (key instanceof LunaSecretKey) {
            mKey = (LunaSecretKey) key;
        } else if (key instanceof SecretKey) {
            mKey = LunaSecretKey.InjectSecretKey((SecretKey) key);
        } else {
            throw new InvalidKeyException("LunaMac.Init invalid key type.");
        }
    }

    protected void engineUpdate(byte input) {
        byte[] in = { input };
        engineUpdate(in, 0, 1);
    }

    protected void engineUpdate(byte[] input, int offset, int len) {
        begin();
        try {
            lunaAPI.SignUpdate(mSession.GetSessionHandle(), input, offset, len);
        } catch (RuntimeException e) {
            // an error ends the operation on the token
            free();
            throw e;
        }
    }

    protected byte[] engineDoFinal() {
        begin();
        byte[] mac = new byte[mLength];
        try {
            lunaAPI.SignFinal(mSession.GetSessionHandle(), mac, 0, mac.length);
        } finally {
            free();
        }
        return mac;
    }

    protected void engineReset() {
        // finish the pending operation, so the session goes back to the pool idle
        if (mSession != null) {
            byte[] dummy = new byte[mLength];
            try {
                lunaAPI.SignFinal(mSession.GetSessionHandle(), dummy, 0, dummy.length);
            } catch (RuntimeException e) {
                // the operation is over either way
            } finally {
                free();
            }
        }
    }
}
