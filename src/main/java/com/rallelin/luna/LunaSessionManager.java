/*
 * Pools sessions per slot in a concurrent map of queues. getSession polls the slot's queue and
 * opens a new session through the token API only when that queue is empty, and LunaSession.Free
 * offers the session back. The overload without arguments uses the logged-in slot from
 * LunaSlotManager and throws while that slot is -1.
 */
package com.rallelin.luna;

import com.rallelin.luna.provider.key.LunaKey;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Hands out sessions per slot, reusing those that have been freed.
 */
public class LunaSessionManager {

    /**
     * Queues are created on first use by pool, so a slot never seen before gets an empty queue
     * rather than null.
     */
    private static final Map<Integer, Queue<LunaSession>> POOL = new ConcurrentHashMap<Integer, Queue<LunaSession>>();

    /**
     * A session on the logged-in slot.
     */
    public static LunaSession getSession() {
        int slot = LunaSlotManager.getInstance().getDefaultSlot();
        if (slot == -1) {
            throw new LunaException("No session available; no logged in tokens");
        }

        return getSession(slot);
    }

    public static LunaSession getSession(int slot) {
        LunaSession session = pool(slot).poll();
        if (session == null) {
            session = new LunaSession(slot, LunaSlotManager.getInstance().getLunaAPI().OpenSession(slot));
        }

        return session;
    }

    /**
     * A session on the slot that holds the key.
     */
    public static LunaSession getSession(LunaKey key) {
        return getSession(key.getSlot());
    }

    static void release(LunaSession session) {
        pool(session.getSlot()).offer(session);
    }

    private static Queue<LunaSession> pool(int slot) {
        return POOL.computeIfAbsent(slot, s -> new ConcurrentLinkedQueue<LunaSession>());
    }
}
