package com.rallelin.luna.provider.keygen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallelin.luna.LunaSlotManager;
import com.rallelin.luna.LunaTest;

import java.security.ProviderException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;

class LunaKeyGeneratorSecretTest extends LunaTest {
    // generator, key bits (init for SIZED, set by the constructor for FIXED), key algorithm
    private static final Object[][] SIZED = {{"AES", 128, "AES"}, {"ARIA", 256, "ARIA"}, {"RC2", 128, "RC2"},
            {"RC4", 128, "RC4"}, {"RC5", 128, "RC5"}, {"HmacSHA1", 160, "GenericSecret"},
            {"HmacMD5", 128, "GenericSecret"}};
    private static final Object[][] FIXED = {{"DES", 64, "DES"}, {"DES2", 128, "DES2"}, {"DESede", 192, "DESede"},
            {"DES3", 192, "DESede"}};

    private static SecretKey generate(Object[] job, boolean sized, boolean extractable) throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance((String) job[0], LUNA);
        if (sized) {
            generator.init((Integer) job[1]);
        }
        LunaSlotManager.getInstance().setSecretKeysExtractable(extractable);
        try {
            return generator.generateKey();
        } finally {
            LunaSlotManager.getInstance().setSecretKeysExtractable(false);
        }
    }

    private static void check(Object[] job, boolean sized) throws Exception {
        SecretKey key = generate(job, sized, true);
        assertEquals(job[2], key.getAlgorithm(), (String) job[0]);
        assertEquals((Integer) job[1] / 8, key.getEncoded().length, (String) job[0]);
        if (((String) job[0]).startsWith("DES")) {
            for (byte b : key.getEncoded()) {
                assertTrue(Integer.bitCount(b & 0xff) % 2 == 1, job[0] + " parity");
            }
        }
        assertNull(generate(job, sized, false).getEncoded(), job[0] + " not extractable");
    }

    @Test
    void keysHaveTheirTypeAndSizeAndAreReadableOnlyWhenExtractable() throws Exception {
        for (Object[] job : SIZED) {
            check(job, true);
        }
        for (Object[] job : FIXED) {
            check(job, false);
        }
    }

    @Test
    void sizedGeneratorsNeedInit() throws Exception {
        for (Object[] job : SIZED) {
            KeyGenerator generator = KeyGenerator.getInstance((String) job[0], LUNA);
            ProviderException e = assertThrows(ProviderException.class, generator::generateKey, (String) job[0]);
            assertEquals("Key generator not initialized", e.getMessage());
        }
    }
}
