/*
 * Compares RC2 with SunJCE and RC5 with Bouncy Castle, in ECB and CBC without padding. A shared
 * helper encrypts 48 bytes in one call and in parts, checks that the cipher's parameters give back
 * the spec it was given, and then decrypts with a second cipher set up from those parameters
 * alone. The last test checks what init refuses when the spec or the IV is absent, and looks up
 * the padded CBC names.
 */
package com.rallelin.luna.provider.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.rallelin.luna.LunaSlotManager;
import com.rallelin.luna.LunaTest;

import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.Provider;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

/**
 * ECB and CBC of RC2 and RC5 each take their own parameters class; CBC with PKCS5Padding is CBC with another
 * mechanism, so it is only looked up.
 */
class LunaCipherRCTest extends LunaTest {
    /**
     * Both modes use NoPadding, so every message must be made of whole 8-byte blocks.
     */
    private static final String[] MODES = {"/ECB/NoPadding", "/CBC/NoPadding"};
    /**
     * Eight bytes, the block size of RC2 and of RC5 with 32-bit words.
     */
    private static final byte[] IV = {9, 8, 7, 6, 5, 4, 3, 2};

    /**
     * Encrypts through LunaProvider in one part and in parts, compares with the reference provider, decrypts back
     * with the cipher's own parameters and checks that they give the spec back.
     */
    private static void assertSameAsReference(String transformation, Key key, Key refKey, AlgorithmParameterSpec spec,
            Provider reference) throws Exception {
        // 48 bytes is six 8-byte blocks, as NoPadding requires.
        byte[] plain = new byte[48];
        new Random(5).nextBytes(plain);
        Cipher ref = Cipher.getInstance(transformation, reference);
        ref.init(Cipher.ENCRYPT_MODE, refKey, spec);
        byte[] expected = ref.doFinal(plain);

        Cipher luna = Cipher.getInstance(transformation, LUNA);
        luna.init(Cipher.ENCRYPT_MODE, key, spec);
        assertArrayEquals(expected, luna.doFinal(plain), transformation);
        // The same cipher is used again after doFinal, with the same key and spec, so the parts
        // must give the one-call result.
        ByteArrayOutputStream parts = new ByteArrayOutputStream();
        // Offsets 0, 13 and 26 feed 13 bytes each, 39 in all, and doFinal takes the last 9. With
        // 8-byte blocks this gives 8 out with 5 held, then 16 out with 2 held, then 8 out with 7
        // held, and the final 16.
        for (int offset = 0; offset < 39; offset += 13) {
            byte[] out = luna.update(plain, offset, 13);
            // Cipher.update returns null when it has no output ready, and null adds nothing here.
            parts.writeBytes(out == null ? new byte[0] : out);
        }
        parts.writeBytes(luna.doFinal(plain, 39, plain.length - 39));
        assertArrayEquals(expected, parts.toByteArray(), transformation + " in parts");
        // The parameters must carry the spec unchanged; the decryptor below is set up from them
        // alone.
        assertEquals(spec, luna.getParameters().getParameterSpec(spec.getClass()), transformation);

        Cipher decrypt = Cipher.getInstance(transformation, LUNA);
        // Decrypting through these parameters shows that they hold the IV and the effective bits
        // or rounds the encryption used.
        decrypt.init(Cipher.DECRYPT_MODE, key, luna.getParameters());
        assertArrayEquals(plain, decrypt.doFinal(expected), transformation + " decrypted");
    }

    @Test
    void rc2EqualsSunJce() throws Exception {
        // The token key must be extractable so that getEncoded can give its value to SunJCE; the
        // finally block sets the flag to false again, even when an assertion fails.
        LunaSlotManager.getInstance().setSecretKeysExtractable(true);
        try {
            KeyGenerator generator = KeyGenerator.getInstance("RC2", LUNA);
            generator.init(128);
            SecretKey key = generator.generateKey();
            SecretKey refKey = new SecretKeySpec(key.getEncoded(), "RC2");
            for (String mode : MODES) {
                // 80 effective key bits in both modes; ECB takes no IV, while CBC adds IV.
                AlgorithmParameterSpec spec = mode.startsWith("/ECB") ? new RC2ParameterSpec(80)
                        : new RC2ParameterSpec(80, IV);
                assertSameAsReference("RC2" + mode, key, refKey, spec, Security.getProvider("SunJCE"));
            }
        } finally {
            LunaSlotManager.getInstance().setSecretKeysExtractable(false);
        }
    }

    @Test
    void rc5EqualsBouncyCastle() throws Exception {
        byte[] keyBytes = new byte[16];
        new Random(6).nextBytes(keyBytes);
        // A software key is used as it stands by both providers, so nothing has to be extracted.
        SecretKey key = new SecretKeySpec(keyBytes, "RC5");
        for (String mode : MODES) {
            // Version 1, 32-bit words; ECB runs 12 rounds and CBC runs 16 with IV.
            AlgorithmParameterSpec spec = mode.startsWith("/ECB") ? new RC5ParameterSpec(1, 12, 32)
                    : new RC5ParameterSpec(1, 16, 32, IV);
            assertSameAsReference("RC5" + mode, key, key, spec, new BouncyCastleProvider());
        }
    }

    @Test
    void missingSpecOrIvIsRefused() throws Exception {
        SecretKey key = new SecretKeySpec(new byte[16], "RC2");
        Cipher rc2 = Cipher.getInstance("RC2/CBC/NoPadding", LUNA);
        // With no spec at all the refusal is a key error carrying this exact message.
        InvalidKeyException e = assertThrows(InvalidKeyException.class, () -> rc2.init(Cipher.ENCRYPT_MODE, key));
        assertEquals("Missing parameter spec", e.getMessage());
        // A spec without an IV is refused for CBC as a parameter error, for RC2 and for RC5 alike.
        assertThrows(InvalidAlgorithmParameterException.class,
                () -> rc2.init(Cipher.ENCRYPT_MODE, key, new RC2ParameterSpec(64)));
        assertThrows(InvalidAlgorithmParameterException.class,
                () -> Cipher.getInstance("RC5/CBC/NoPadding", LUNA).init(Cipher.ENCRYPT_MODE, key,
                        new RC5ParameterSpec(1, 12, 32)));
        // The padded CBC names are only looked up.
        for (String name : new String[] {"RC2/CBC/PKCS5Padding", "RC5/CBC/PKCS5Padding"}) {
            assertNotNull(Cipher.getInstance(name, LUNA), name);
        }
    }
}
