package com.rallelin.luna.provider.digest;

import com.rallelin.luna.LunaAPI;
import com.rallelin.luna.LunaSession;
import com.rallelin.luna.LunaSessionManager;
import com.rallelin.luna.LunaSlotManager;

import java.security.MessageDigestSpi;

/**
 * Base for the token digests: DigestInit, DigestUpdate and DigestFinal on one session of the
 * logged-in slot, held from the first input until the digest is done or reset.
 */
public class LunaDigest extends MessageDigestSpi {

    protected long mMechType;
    private LunaSession mSession;
    private final LunaAPI lunaAPI;

    public LunaDigest(long mech) {
        lunaAPI = LunaSlotManager.getInstance().getLunaAPI();
        mMechType = mech;
        mSession = null;
    }

    /**
     * Starts the operation on the token unless one is active.
     */
    private void begin() {
        if (mSession == null) {
            mSession = LunaSessionManager.getSession();
            try {
                lunaAPI.DigestInit(mSession.GetSessionHandle(), mMechType);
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

    protected void engineUpdate(byte input) {
        byte[] in = { input };
        engineUpdate(in, 0, 1);
    }

    protected void engineUpdate(byte[] input, int offset, int len) {
        begin();
        try {
            lunaAPI.DigestUpdate(mSession.GetSessionHandle(), input, offset, len);
        } catch (RuntimeException e) {
            // an error ends the operation on the token
            free();
            throw e;
        }
    }

    protected byte[] engineDigest() {
        // a digest of no input still runs Init and Final
        begin();
        try {
            return lunaAPI.DigestFinal(mSession.GetSessionHandle());
        } finally {
            free();
        }
    }

    protected void engineReset() {
        // finish the pending operation, so the session goes back to the pool idle
        if (mSession != null) {
            try {
                lunaAPI.DigestFinal(mSession.GetSessionHandle());
            } catch (RuntimeException e) {
                // the operation is over either way
            } finally {
                free();
            }
        }
    }
}
