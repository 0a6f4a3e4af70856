/*
 * Lazily creates one shared instance that holds the token API bridge and the logged-in slot, which
 * is -1 when none is. Login borrows a pooled session on the first slot of the slot list, logs in
 * on it, frees it, and records the slot only if Login returned. Logout does the reverse and clears
 * the slot even when Logout throws.
 */
package com.rallelin.luna;

/**
 * Keeps the bridge to the HSM and the slot that is logged in.
 */
public class LunaSlotManager {

    private static LunaSlotManager sInstance = null;

    private final LunaAPI mLunaAPI = new LunaAPI();
    /**
     * -1 means no slot is logged in, and LunaSessionManager.getSession() throws while it holds.
     */
    private int mLoggedInSlot = -1;
    private boolean mSecretKeysExtractable = false;

    public static synchronized LunaSlotManager getInstance() {
        if (sInstance == null) {
            sInstance = new LunaSlotManager();
        }

        return sInstance;
    }

    public LunaAPI getLunaAPI() {
        return mLunaAPI;
    }

    /**
     * The logged-in slot, or -1 when none is.
     */
    public int getDefaultSlot() {
        return mLoggedInSlot;
    }

    public void login(String password) {
        login(UserRole.USER, password);
    }

    /**
     * Logs in to the first slot of the slot list.
     */
    public synchronized void login(UserRole role, String password) {
        // An empty slot list throws ArrayIndexOutOfBoundsException here, before any session is
        // taken.
        int slot = mLunaAPI.GetSlotList()[0];
        LunaSession session = LunaSessionManager.getSession(slot);

        try {
            mLunaAPI.Login(session.GetSessionHandle(), role.getPkcsUserType(), password);
        } finally {
            session.Free();
        }

        mLoggedInSlot = slot;
    }

    public synchronized void logout() {
        if (mLoggedInSlot == -1) {
            return;
        }

        LunaSession session = LunaSessionManager.getSession(mLoggedInSlot);

        try {
            mLunaAPI.Logout(session.GetSessionHandle());
        } finally {
            session.Free();
            mLoggedInSlot = -1;
        }
    }

    public boolean areSecretKeysExtractable() {
        return mSecretKeysExtractable;
    }

    public void setSecretKeysExtractable(boolean extractable) {
        mSecretKeysExtractable = extractable;
    }
}
