/*
 * Checks that the provider's secret-key generators give keys of the requested algorithm and
 * length. It also checks that getEncoded shows the value only when the slot manager's extractable
 * switch was on at generation, and that a generator sized by init refuses to run without it. The
 * generate helper turns the switch on or off around a single generateKey call and turns it off
 * again in finally, so no test leaves later ones with extractable keys.
 */
package com.rallelin.luna.provider.keygen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallelin.luna.LunaSlotManager;
import com.rallelin.luna.LunaTest;

import java.security.ProviderException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;

/**
 * The generators are one class with another key type each: AES stands for those sized by init, DESede for those
 * whose size is fixed.
 */
class LunaKeyGeneratorSecretTest extends LunaTest {
    private static SecretKey generate(String name, int bits, boolean extractable) throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance(name, LUNA);
        // A bits value of 0 skips init, which the fixed-size DESede generator runs without.
        if (bits > 0) {
            generator.init(bits);
        }
        LunaSlotManager.getInstance().setSecretKeysExtractable(extractable);
        try {
            return generator.generateKey();
        } finally {
            LunaSlotManager.getInstance().setSecretKeysExtractable(false);
        }
    }

    @Test
    void keysHaveTheirTypeAndSizeAndAreReadableOnlyWhenExtractable() throws Exception {
        SecretKey aes = generate("AES", 128, true);
        assertEquals("AES", aes.getAlgorithm());
        // 128 bits are 16 bytes.
        assertEquals(16, aes.getEncoded().length);
        // Made with the switch off, the key hides its value and getEncoded gives null.
        assertNull(generate("AES", 128, false).getEncoded());

        SecretKey des3 = generate("DESede", 0, true);
        assertEquals("DESede", des3.getAlgorithm());
        // DESede has no init here yet gives 24 bytes, three 8-byte DES keys.
        assertEquals(24, des3.getEncoded().length);
        for (byte b : des3.getEncoded()) {
            // Each byte must have an odd number of set bits; the mask keeps a negative byte from
            // sign-extending, so 0x80 counts 1 bit rather than 25.
            assertTrue(Integer.bitCount(b & 0xff) % 2 == 1, "parity");
        }
        for (String name : new String[] {"ARIA", "RC2", "RC4", "RC5", "HmacSHA1", "HmacMD5", "DES", "DES2", "DES3"}) {
            assertNotNull(KeyGenerator.getInstance(name, LUNA), name);
        }
    }

    @Test
    void sizedGeneratorNeedsInit() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES", LUNA);
        ProviderException e = assertThrows(ProviderException.class, generator::generateKey);
        assertEquals("Key generator not initialized", e.getMessage());
    }
}
