package com.rallelin.luna;

/**
 * A session on a slot. Taken from LunaSessionManager and given back with Free().
 */
public class LunaSession {

    private final int mSlot;
    private final int mSessionHandle;

    LunaSession(int slot, int sessionHandle) {
        mSlot = slot;
        mSessionHandle = sessionHandle;
    }

    public int GetSessionHandle() {
        return mSessionHandle;
    }

    public int getSlot() {
        return mSlot;
    }

    /**
     * Returns the session to the pool of its slot.
     */
    public void Free() {
        LunaSessionManager.release(this);
    }
}
