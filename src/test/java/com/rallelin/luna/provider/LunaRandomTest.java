/*
 * Checks that the LunaRNG SecureRandom of the LUNA provider gives different bytes on successive
 * nextBytes calls, and that generateSeed returns the requested length and differs between calls.
 */
package com.rallelin.luna.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.rallelin.luna.LunaTest;

import java.security.SecureRandom;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class LunaRandomTest extends LunaTest {
    /** A draw that leaves the buffer as it was, or repeats itself, gives two equal draws. */
    @Test
    void drawsAndSeedsAreFreshBytes() throws Exception {
        SecureRandom random = SecureRandom.getInstance("LunaRNG", LUNA);
        byte[] first = new byte[32];
        byte[] second = new byte[32];
        random.nextBytes(first);
        random.nextBytes(second);
        // Two equal 32-byte draws would happen by chance only with probability 2^-256.
        assertFalse(Arrays.equals(first, second));

        byte[] seed = random.generateSeed(20);
        assertEquals(20, seed.length);
        assertFalse(Arrays.equals(seed, random.generateSeed(20)));
    }
}
