package com.rallelin.luna.provider.digest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rallelin.luna.LunaTest;

import java.security.MessageDigest;
import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * The digests are one class with another mechanism each, so SHA256 stands for them here; the signature tests hash
 * with the others and the JDK checks the result.
 */
class LunaDigestTest extends LunaTest {
    @Test
    void digestEqualsTheJdksInOneAndSeveralParts() throws Exception {
        byte[] data = new byte[1000];
        new Random(1).nextBytes(data);
        MessageDigest luna = MessageDigest.getInstance("SHA256", LUNA);
        byte[] expected = MessageDigest.getInstance("SHA256", "SUN").digest(data);

        assertArrayEquals(expected, luna.digest(data));
        luna.update(data, 0, 10);
        luna.update(data[10]);
        luna.update(data, 11, data.length - 11);
        assertArrayEquals(expected, luna.digest(), "in parts");
        // each class reports its own length, which MessageDigest.getDigestLength asks for
        for (String name : new String[] {"SHA", "SHA1", "SHA-1", "SHA224", "SHA-224", "SHA256", "SHA-256", "SHA384",
                "SHA-384", "SHA512", "SHA-512", "MD5", "MD2"}) {
            assertEquals(MessageDigest.getInstance(name, "SUN").getDigestLength(),
                    MessageDigest.getInstance(name, LUNA).getDigestLength(), name);
        }
    }

    @Test
    void emptyInputAndResetStartAFreshDigest() throws Exception {
        MessageDigest jdk = MessageDigest.getInstance("SHA256", "SUN");
        MessageDigest luna = MessageDigest.getInstance("SHA256", LUNA);

        assertArrayEquals(jdk.digest(), luna.digest(), "of nothing");
        luna.update(new byte[] {1, 2, 3});
        luna.reset();
        luna.update(new byte[] {4});
        assertArrayEquals(jdk.digest(new byte[] {4}), luna.digest(), "after reset");
    }
}
