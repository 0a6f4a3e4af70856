package com.rallelin.luna.provider.mac;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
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

class LunaMacTest extends LunaTest {
    private static final String[] NAMES = {"HmacSHA1", "HmacSHA256", "HmacSHA384", "HmacSHA512", "HmacMD5"};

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
        luna.reset();
        luna.update(data, 0, 7);
        luna.update(data[7]);
        luna.update(data, 8, data.length - 8);
        assertArrayEquals(expected, luna.doFinal(), name + " in parts");
    }

    @Test
    void tokenKeyMacsEqualTheJdks() throws Exception {
        byte[] data = new byte[300];
        new Random(2).nextBytes(data);
        LunaSlotManager.getInstance().setSecretKeysExtractable(true);
        try {
            for (String name : NAMES) {
                KeyGenerator generator = KeyGenerator.getInstance(name.equals("HmacMD5") ? "HmacMD5" : "HmacSHA1", LUNA);
                generator.init(256);
                SecretKey key = generator.generateKey();
                assertSameMac(name, key, key.getEncoded(), data);
            }
        } finally {
            LunaSlotManager.getInstance().setSecretKeysExtractable(false);
        }
    }

    @Test
    void softwareKeyMacsEqualTheJdks() throws Exception {
        byte[] data = new byte[300];
        byte[] keyBytes = new byte[40];
        new Random(3).nextBytes(data);
        new Random(4).nextBytes(keyBytes);
        for (String name : NAMES) {
            assertSameMac(name, new SecretKeySpec(keyBytes, name), keyBytes, data);
        }
    }

    @Test
    void nonSecretKeyIsRefused() throws Exception {
        Mac luna = Mac.getInstance("HmacSHA256", LUNA);
        assertThrows(InvalidKeyException.class,
                () -> luna.init(KeyPairGenerator.getInstance("EC", "SunEC").generateKeyPair().getPublic()));
    }
}
