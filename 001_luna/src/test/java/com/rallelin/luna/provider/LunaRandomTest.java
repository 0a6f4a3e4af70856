package com.rallelin.luna.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.rallelin.luna.LunaTest;

import java.security.SecureRandom;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class LunaRandomTest extends LunaTest {
    @Test
    void drawsSeedsAndSeedingComeFromTheToken() throws Exception {
        SecureRandom random = SecureRandom.getInstance("LunaRNG", LUNA);
        byte[] first = new byte[32];
        byte[] second = new byte[32];
        random.nextBytes(first);
        random.setSeed(new byte[] {1, 2, 3, 4});
        random.nextBytes(second);
        assertFalse(Arrays.equals(first, second));

        byte[] seed = random.generateSeed(20);
        assertEquals(20, seed.length);
        assertFalse(Arrays.equals(seed, random.generateSeed(20)));
    }
}
