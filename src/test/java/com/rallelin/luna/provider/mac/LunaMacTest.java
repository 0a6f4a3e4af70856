/*
 * Compares the provider's HMAC with SunJCE's on the same key bytes. assertSameMac computes the
 * expected MAC from the raw bytes, then requires the provider's Mac on the given key to match it
 * in length and output. It checks once with a single doFinal and again with the data fed in three
 * pieces after a reset. The token-key test makes its key extractable only so that its bytes can be
 * read for SunJCE, and a public key must be refused at init.
 */
package com.rallelin.luna.provider.mac;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.rallelin.luna.LunaSlotManager;
import com.rallelin.luna.LunaTest;

import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.util.Random;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * The MACs are one class with another mechanism each, so HmacSHA256 stands for them, with a token key and a
 * software one.
 */
class LunaMacTest extends LunaTest {
    /**
     * keyBytes must be the value of key, or the two MACs can't agree.
     */
    private static void assertSameMac(String name, SecretKey key, byte[] keyBytes, byte[] data) throws Exception {
        Mac jdk = Mac.getInstance(name, "SunJCE");
        jdk.init(new SecretKeySpec(keyBytes, name));
        byte[] expected = jdk.doFinal(data);

        Mac luna = Mac.getInstance(name, LUNA);
        luna.init(key);
        assertEquals(expected.length, luna.getMacLength(), name);
        assertArrayEquals(expected, luna.doFinal(data), name);
        // after doFinal the same key starts again, here in parts and after a reset
        luna.update(data, 0, 7);
        // The 7 bytes fed before reset must be dropped; if they stayed, the MAC would cover 307
        // bytes and differ.
        luna.reset();
        luna.update(data, 0, 7);
        // Splitting at 7 and 8 runs the array, single-byte and array forms of update in turn; data
        // needs at least 8 bytes for this.
        luna.update(data[7]);
        luna.update(data, 8, data.length - 8);
        assertArrayEquals(expected, luna.doFinal(), name + " in parts");
    }

    @Test
    void tokenKeyMacEqualsTheJdks() throws Exception {
        byte[] data = new byte[300];
        // Fixed seeds make the data the same on every run.
        new Random(2).nextBytes(data);
        LunaSlotManager.getInstance().setSecretKeysExtractable(true);
        try {
            // A key from the HmacSHA1 generator feeds HmacSHA256, so the MAC must accept a secret
            // key made for another HMAC.
            KeyGenerator generator = KeyGenerator.getInstance("HmacSHA1", LUNA);
            generator.init(256);
            SecretKey key = generator.generateKey();
            assertSameMac("HmacSHA256", key, key.getEncoded(), data);
        } finally {
            LunaSlotManager.getInstance().setSecretKeysExtractable(false);
        }
        for (String name : new String[] {"HmacSHA1", "HmacSHA384", "HmacSHA512", "HmacMD5"}) {
            assertNotNull(Mac.getInstance(name, LUNA), name);
        }
    }

    @Test
    void softwareKeyMacEqualsTheJdks() throws Exception {
        byte[] data = new byte[300];
        byte[] keyBytes = new byte[40];
        new Random(3).nextBytes(data);
        new Random(4).nextBytes(keyBytes);
        assertSameMac("HmacSHA256", new SecretKeySpec(keyBytes, "HmacSHA256"), keyBytes, data);
    }

    @Test
    void nonSecretKeyIsRefused() throws Exception {
        Mac luna = Mac.getInstance("HmacSHA256", LUNA);
        // An EC public key isn't a secret key, so init must throw InvalidKeyException.
        assertThrows(InvalidKeyException.class,
                () -> luna.init(KeyPairGenerator.getInstance("EC", "SunEC").generateKeyPair().getPublic()));
    }
}
