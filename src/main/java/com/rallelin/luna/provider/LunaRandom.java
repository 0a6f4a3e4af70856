/*
 * Each call borrows a pooled session on the logged-in slot and frees it in finally. Seeding passes
 * the bytes to the token, and engineGenerateSeed fills a new array of numBytes through
 * engineNextBytes.
 */
package com.rallelin.luna.provider;

import com.rallelin.luna.LunaAPI;
import com.rallelin.luna.LunaSession;
import com.rallelin.luna.LunaSessionManager;
import com.rallelin.luna.LunaSlotManager;

import java.security.SecureRandomSpi;

/**
 * The token's random number generator; seeds come from the same generator.
 */
public class LunaRandom extends SecureRandomSpi {
    static final long serialVersionUID = 0;

    private final LunaAPI lunaAPI = LunaSlotManager.getInstance().getLunaAPI();

    protected void engineSetSeed(byte[] seed) {
        LunaSession session = LunaSessionManager.getSession();
        try {
            lunaAPI.SeedRandom(session.GetSessionHandle(), seed);
        } finally {
            session.Free();
        }
    }

    protected void engineNextBytes(byte[] bytes) {
        LunaSession session = LunaSessionManager.getSession();
        try {
            lunaAPI.GenerateRandom(session.GetSessionHandle(), bytes);
        } finally {
            session.Free();
        }
    }

    protected byte[] engineGenerateSeed(int numBytes) {
        // A negative numBytes throws NegativeArraySizeException here, and zero gives an empty
        // array that is passed to the token as is.
        byte[] seed = new byte[numBytes];
        engineNextBytes(seed);
        return seed;
    }
}
