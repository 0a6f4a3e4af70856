package com.rallelin.luna;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.KeyStoreException;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class representing a reference to a token object. This can be a key or other persistent value on the token.
 * <p/>
 * Class implements aliasing and finalization. Objects that are finalized (but not aliased) will be destroyed automatically.
 */
public class LunaTokenObject {

    /**
     * mSlot is always above zero, because the constructor rejects other slots; mHandle is -1 for
     * an uninitialized reference.
     */
    private int mSlot,
            mHandle;

    /**
     * Set once the handle has been released, so that finalize() after DestroyObject() does not
     * decrement or delete a second time.
     */
    private boolean isDestroyed = false;

    // Shared handle registry
    private static final ConcurrentMap<Integer, AtomicInteger> HANDLE_REGISTRY = new ConcurrentHashMap<Integer, AtomicInteger>();

    private static final LunaAPI lunaAPI = LunaSlotManager.getInstance().getLunaAPI();

    /**
     * Uses the default slot; -1 from the slot manager means no token is logged in.
     */
    public static LunaTokenObject LocateObjectByAlias(String alias) throws KeyStoreException {
        int slot = LunaSlotManager.getInstance().getDefaultSlot();
        if (slot == -1) {
            throw new KeyStoreException("Can't find token object; no logged in tokens");
        }

        return LocateObjectByAlias(alias, slot);
    }

    /**
     * Locate an alias reference
     *
     * @param alias the alias to locate
     * @param slot  the application slot
     * @return A reference to the object. Garbage collected.
     */
    public static LunaTokenObject LocateObjectByAlias(String alias, int slot) throws KeyStoreException {

        LunaSession session = null;
        // -10 stays only if the lookup never returned a value; a lookup that throws is reported
        // as a failure, not as not found.
        int hKey = -10;
        int retry = 0;
        int maxRetry = 10;

        if (alias == null) {
            throw new LunaException("Alias is null");
        }

        session = LunaSessionManager.getSession(slot);

        try {
            int hSession = session.GetSessionHandle();

            // Only -1 (not found) is retried, up to 10 lookups in total; a duplicate result (-2)
            // ends the loop at once.
            do {
                hKey = lunaAPI.LocateKeyByAlias(hSession, alias);
                retry++;
            }
            while ((hKey == -1) && (retry < maxRetry));
        } catch (Exception excp) {
            throw new KeyStoreException("Lookup of alias '" + alias + "' failed", excp);
        } finally {
            // The session is freed on every path, including when the lookup throws.
            session.Free();
        }

        if ((hKey == -1) || (hKey == -10)) {
            throw new KeyStoreException("Alias '" + alias + "' not found.");
        }

        if (hKey == -2) {
            throw new KeyStoreException("Duplicate entries for alias '" + alias + "'");
        }

        return new LunaTokenObject(hKey, slot);
    }

    public static LunaTokenObject LocateObjectByFingerprint(byte[] fingerprint) throws KeyStoreException {
        int slot = LunaSlotManager.getInstance().getDefaultSlot();
        if (slot == -1) {
            throw new KeyStoreException("Can't find token object; no logged in tokens");
        }

        return LocateObjectByFingerprint(fingerprint, slot);
    }

    /**
     * Locate a handle by it's fingerprint
     *
     * @param fingerprint the fingerprint of the object to locate
     * @param slot        the application slot
     * @return A reference to the object. Garbage collected.
     */
    public static LunaTokenObject LocateObjectByFingerprint(byte[] fingerprint, int slot) throws KeyStoreException {

        LunaSession session = null;
        int hKey = -10;
        int retry = 0;
        int maxRetry = 10;

        if (fingerprint == null) {
            throw new LunaException("Fingerprint is null");
        }

        session = LunaSessionManager.getSession(slot);

        try {
            int hSession = session.GetSessionHandle();

            do {
                // Same retry and result codes as the alias lookup, keyed on the whole fingerprint
                // array.
                hKey = lunaAPI.LocateKeyByFingerprint(hSession, fingerprint, fingerprint.length);
                retry++;
            }
            while ((hKey == -1) && (retry < maxRetry));
        } catch (Exception excp) {
            throw new KeyStoreException("Lookup of fingerprint failed", excp);
        } finally {
            session.Free();
        }

        if ((hKey == -1) || (hKey == -10)) {
            throw new KeyStoreException("Fingerprint '" + fingerprint + "' not found.");
        }

        if (hKey == -2) {
            throw new KeyStoreException("Duplicate entries for fingerprint '" + fingerprint + "'");
        }

        return new LunaTokenObject(hKey, slot);
    }

    public static LunaTokenObject LocateKeyByAlias(String alias) throws KeyStoreException {
        int slot = LunaSlotManager.getInstance().getDefaultSlot();
        if (slot == -1) {
            throw new KeyStoreException("Can't find token object; no logged in tokens");
        }

        return LocateKeyByAlias(alias, slot);
    }

    /**
     * Locate a key alias reference. Will ignore non-key entities.
     *
     * @param alias the alias to locate
     * @param slot  the application slot
     * @return A reference to the object. Garbage collected.
     */
    public static LunaTokenObject LocateKeyByAlias(String alias, int slot) throws KeyStoreException {

        LunaSession session = null;
        int hKey = -10;
        int retry = 0;
        int maxRetry = 10;

        if (alias == null) {
            throw new LunaException("Alias is null");
        }

        session = LunaSessionManager.getSession(slot);

        try {
            int hSession = session.GetSessionHandle();

            do {
                // Same as LocateObjectByAlias, but only key objects can match.
                hKey = lunaAPI.LocateKeyOnlyByAlias(hSession, alias);
                retry++;
            }
            while ((hKey == -1) && (retry < maxRetry));
        } catch (Exception excp) {
            throw new KeyStoreException("Lookup of alias '" + alias + "' failed", excp);
        } finally {
            session.Free();
        }

        if ((hKey == -1) || (hKey == -10)) {
            throw new KeyStoreException("Alias '" + alias + "' not found.");
        }

        if (hKey == -2) {
            throw new KeyStoreException("Duplicate entries for alias '" + alias + "'");
        }

        return new LunaTokenObject(hKey, slot);
    }

    public LunaTokenObject() {
        // Creates an uninitialized reference; every attribute call on it throws until a real
        // handle is held.
        this(-1);
    }

    public LunaTokenObject(int handle) {
        // Throws LunaException when there is no logged-in default slot, since -1 fails the slot
        // check.
        this(handle, LunaSlotManager.getInstance().getDefaultSlot());
    }

    public LunaTokenObject(int handle, int slot) throws LunaException {
        if (slot <= 0) {
            throw new LunaException("Can't create token object; invalid slot " + slot);
        }

        mSlot = slot;
        mHandle = handle;

        // Every constructed instance with a real handle adds one to the shared count for that
        // handle.
        incrementReference(handle);
    }

    /**
     * Add the handle to our reference counter
     *
     * @param handle handle for this reference
     */
    private void incrementReference(int handle) {
        // Handles of zero or below are never counted.
        if (handle <= 0) {
            return;
        }

        AtomicInteger counter = new AtomicInteger(1);
        // putIfAbsent keeps two threads from each installing their own counter; the thread that
        // loses increments the winner's counter.
        AtomicInteger current = HANDLE_REGISTRY.putIfAbsent(handle, counter);

        if (current != null) {
            current.incrementAndGet();
        }
    }

    /**
     * Remove the supplied handle
     *
     * @param handle handle for this reference
     */
    private void decrementReference(int handle) {

        if (handle <= 0) {
            return;
        }

        // An untracked handle is ignored, so decrementing never creates an entry.
        AtomicInteger current = HANDLE_REGISTRY.get(handle);
        if (current == null) {
            return;
        }

        current.decrementAndGet();
    }

    /**
     * Remove the supplied handle
     *
     * @param handle      the reference handle
     * @param onlyIfTemp  delete the object only if it is temporary data
     */
    private void auditReference(int handle, boolean onlyIfTemp) {

        // Nothing is removed while any other instance still counts this handle.
        AtomicInteger current = HANDLE_REGISTRY.get(handle);
        if ((current == null) || (current.get() != 0)) {
            return;
        }

        HANDLE_REGISTRY.remove(handle);

        // This reference is the last one alive. We can collect it.
        if (onlyIfTemp == true) {
            // With onlyIfTemp, only session objects are deleted; objects stored on the token stay.
            LunaSession session = getSession();
            try {
                // attribute 1 is CKA_TOKEN
                if (lunaAPI.GetBooleanAttribute(session.GetSessionHandle(), handle, 1L) == false) {
                    lunaAPI.DeleteKey(session.GetSessionHandle(), handle);
                }
            } finally {
                session.Free();
            }
        }
    }

    public static void UnTrash(int handle) {
        return;
    }

    @Override
    protected void finalize() {

        // Drops this instance's count and lets the last instance delete a session object.
        if (isDestroyed == false) {
            decrementReference(mHandle);
            auditReference(mHandle, true);
            isDestroyed = true;
        }
    }

    public int GetHandle() {
        return mHandle;
    }

    public long[] GetClassAndType() {
        long[] result = null;

        if (mHandle <= 0) {
            throw new LunaException("Object uninitialized");
        }

        LunaSession session = getSession();
        try {
            result = lunaAPI.GetObjectClassAndType(session.GetSessionHandle(), mHandle);
        } finally {
            session.Free();
        }

        return result;
    }

    public byte[] GetLargeAttribute(long tokenAttr) {
        if (mHandle <= 0) {
            throw new LunaException("Object uninitialized");
        }

        byte[] result = null;

        LunaSession session = getSession();

        try {
            int hSession = session.GetSessionHandle();

            result = lunaAPI.GetLargeAttribute(hSession, mHandle, tokenAttr);
        } finally {
            session.Free();
        }

        return result;
    }

    public long SetLargeAttribute(long tokenAttr, byte[] attr) {
        if (mHandle <= 0) {
            throw new LunaException("Object uninitialized");
        }

        long result = -1;

        LunaSession session = getSession();

        try {
            int hSession = session.GetSessionHandle();

            result = lunaAPI.SetLargeAttribute(hSession, mHandle, tokenAttr, attr);
        } finally {
            session.Free();
        }

        return result;
    }

    public long GetSmallAttribute(long tokenAttr) {
        if (mHandle <= 0) {
            throw new LunaException("Object uninitialized");
        }

        long result = -1;

        LunaSession session = getSession();

        try {
            int hSession = session.GetSessionHandle();

            result = lunaAPI.GetSmallAttribute(hSession, mHandle, tokenAttr);
        } finally {
            session.Free();
        }

        return result;
    }

    public long SetSmallAttribute(long tokenAttr, long attr) {
        if (mHandle <= 0) {
            throw new LunaException("Object uninitialized");
        }

        long result = -1;

        LunaSession session = getSession();

        try {
            int hSession = session.GetSessionHandle();

            result = lunaAPI.SetSmallAttribute(hSession, mHandle, tokenAttr, attr);
        } finally {
            session.Free();
        }

        return result;
    }

    public boolean GetBooleanAttribute(long tokenAttr) {
        if (mHandle <= 0) {
            throw new LunaException("Object uninitialized");
        }

        boolean result = false;

        LunaSession session = getSession();

        try {
            int hSession = session.GetSessionHandle();

            result = lunaAPI.GetBooleanAttribute(hSession, mHandle, tokenAttr);
        } finally {
            session.Free();
        }

        return result;
    }

    public long SetBooleanAttribute(long tokenAttr, boolean attr) {
        if (mHandle <= 0) {
            throw new LunaException("Object uninitialized");
        }

        long result = -1;

        LunaSession session = getSession();

        try {
            int hSession = session.GetSessionHandle();

            result = lunaAPI.SetBooleanAttribute(hSession, mHandle, tokenAttr, attr);
        } finally {
            session.Free();
        }

        return result;
    }

    public byte[] GetFingerprint() {
        if (mHandle <= 0) {
            throw new LunaException("Object uninitialized");
        }

        // vendor-defined fingerprint attribute
        return GetLargeAttribute(2147483650L);
    }

    /**
     * Make the target object persistent by aliasing the value.
     * Will update the alias if the object is already persistent.
     *
     * @param alias the new alias for the object. Can not be null
     */
    public void MakePersistent(String alias) {
        if (mHandle <= 0) {
            throw new LunaException("Object uninitialized");
        }

        if (alias == null) {
            throw new LunaException("Alias is null");
        }

        LunaSession session = null;

        // Already persistent under the same alias: nothing to write.
        if ((IsObjectPersistent()) && (alias.equals(GetAlias()))) {
            return;
        }

        try {

            // Set the date created
            Date curTime = new Date();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream(baos);
            // Stored as 8 big-endian bytes of epoch milliseconds; GetDateMadePersistent reads it
            // back with readLong.
            daos.writeLong(curTime.getTime());
            daos.flush();
            byte[] dateArray = baos.toByteArray();

            // If we're not already persistent, we'll need to delete the existing guy
            int oldSessionKey = -1;

            // A session object is recorded here so it can be deleted once its persistent
            // replacement exists.
            if (!IsObjectPersistent()) {
                oldSessionKey = mHandle;
            }

            session = getSession();
            int hSession = session.GetSessionHandle();

            int newKey = lunaAPI.AssignAlias(hSession, mHandle, alias, dateArray);

            // The new handle is counted before the old one is released, so the object always has a
            // counted handle.
            mHandle = newKey;
            incrementReference(mHandle);

            if (oldSessionKey != -1) {
                decrementReference(oldSessionKey);
                // Runs only when a session object was replaced; an alias update on a persistent
                // object deletes nothing.
                lunaAPI.DeleteKey(hSession, oldSessionKey);
            }
        } catch (IOException excp) {
            throw new LunaException("Couldn't create date array");
        } catch (LunaCryptokiException excp) {
            // These two return codes are reported as a full partition; any other code except 130
            // is rethrown unchanged.
            if ((excp.GetCKRValue() == -2147483621) || (excp.GetCKRValue() == -2147483604)) {
                throw new LunaPartitionFullException("Partition object storage limit has been reached.", excp);
            }
            else if (excp.GetCKRValue() == 130) {
                throw new LunaException("Key with handle " + mHandle + " is invalid");
            }

            throw excp;
        } finally {
            if (session != null) {
                session.Free();
            }
        }
    }

    /**
     * Get the alias for the object, or null
     *
     * @return the alias on the token matching this object handle. Null if there is no match.
     */
    public String GetAlias() {
        if (mHandle <= 0) {
            throw new LunaException("Object uninitialized");
        }

        String result = null;
        LunaSession session = getSession();

        try {
            int hSession = session.GetSessionHandle();

            result = lunaAPI.GetKeyAlias(hSession, mHandle);
        } catch (LunaCryptokiException excp) {
            // Only these two return codes are rethrown; any other failure makes the result null.
            if ((excp.GetCKRValue() == 48) || (excp.GetCKRValue() == 179)) {
                throw excp;
            }
            // any other failure means the object has no alias
        } finally {
            session.Free();
        }

        return result;
    }

    /**
     * Destroy the object
     */
    public void DestroyObject() {
        if (mHandle <= 0) {
            throw new LunaException("Object uninitialized");
        }

        LunaSession session = getSession();

        try {
            int hSession = session.GetSessionHandle();

            // The count is dropped once the delete has gone through, so auditReference can see
            // zero and remove the registry entry, and a refused delete leaves it for finalize.
            lunaAPI.DeleteKey(hSession, mHandle);
            decrementReference(mHandle);
            // onlyIfTemp is false because the object has just been deleted; this only clears the
            // registry entry.
            auditReference(mHandle, false);

            isDestroyed = true;
        } finally {
            session.Free();
        }
    }

    /**
     * Get the date this object was made persistent
     *
     * @return the aliasing data, or null for no date
     */
    public Date GetDateMadePersistent() {
        if (mHandle <= 0) {
            throw new LunaException("Object uninitialized");
        }

        Date persistDate = null;

        byte[] dateArray = null;
        LunaSession session = getSession();

        try {
            int hSession = session.GetSessionHandle();
            dateArray = lunaAPI.GetLargeAttribute(hSession, mHandle, 258L);
        } finally {
            session.Free();
        }

        // Null or empty data gives a null date; fewer than 8 bytes makes readLong fail, which is
        // rethrown as LunaException.
        if ((dateArray != null) && (dateArray.length != 0)) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(dateArray);
                DataInputStream dais = new DataInputStream(bais);
                persistDate = new Date(dais.readLong());
            } catch (IOException excp) {
                throw new LunaException("Couldn't read date array");
            }
        }

        return persistDate;
    }

    public boolean IsObjectPersistent() {
        // Only -1 returns false without asking the token; other handles are queried.
        if (mHandle == -1) {
            return false;
        }

        boolean result = false;
        LunaSession session = getSession();

        try {
            int hSession = session.GetSessionHandle();

            // attribute 1 is CKA_TOKEN
            result = lunaAPI.GetBooleanAttribute(hSession, mHandle, 1L);
        } finally {
            session.Free();
        }

        return result;
    }

    /**
     * Get the current application session
     *
     * @return the current session; null for no session
     */
    public LunaSession getSession() {
        // Each call fetches a session for this object's slot, and the caller must Free() it.
        return LunaSessionManager.getSession(mSlot);
    }

    /**
     * Get the current app slot
     *
     * @return the slot to use for operations
     */
    public int getSlot() {
        return mSlot;
    }
}
