package com.rallelin.luna.provider.digest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.rallelin.luna.LunaTest;

import java.security.MessageDigest;
import java.util.Random;

import org.junit.jupiter.api.Test;

class LunaDigestTest extends LunaTest {
    private static final String[] NAMES = {"SHA", "SHA1", "SHA-1", "SHA224", "SHA-224", "SHA256", "SHA-256",
            "SHA384", "SHA-384", "SHA512", "SHA-512", "MD5", "MD2"};

    @Test
    void digestsEqualTheJdksInOneAndSeveralParts() throws Exception {
        byte[] data = new byte[1000];
        new Random(1).nextBytes(data);
        for (String name : NAMES) {
            MessageDigest luna = MessageDigest.getInstance(name, LUNA);
            byte[] expected = MessageDigest.getInstance(name, "SUN").digest(data);

            assertArrayEquals(expected, luna.digest(data), name);
            luna.update(data, 0, 10);
            luna.update(data[10]);
            luna.update(data, 11, data.length - 11);
            assertArrayEquals(expected, luna.digest(), name + " in parts");
        }
    }

    @Test
    void emptyInputAndResetStartAFreshDigest() throws Exception {
        for (String name : new String[] {"SHA256", "MD5"}) {
            MessageDigest jdk = MessageDigest.getInstance(name, "SUN");
            MessageDigest luna = MessageDigest.getInstance(name, LUNA);

            assertArrayEquals(jdk.digest(), luna.digest(), name + " of nothing");
            luna.update(new byte[] {1, 2, 3});
            luna.reset();
            luna.update(new byte[] {4});
            assertArrayEquals(jdk.digest(new byte[] {4}), luna.digest(), name + " after reset");
        }
    }
}
