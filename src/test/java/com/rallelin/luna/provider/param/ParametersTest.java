/*
 * Checks that AES ciphers report their parameters through AlgorithmParameters: GCM as a
 * LunaGcmParameterSpec with IV, AAD and tag length, and CBC as a plain IvParameterSpec. Both give
 * their values in the "Luna" encoding, refuse the other mode's spec at init and when asked for it,
 * and refuse other encodings. DSA parameters refuse a spec that isn't a DSA one.
 */
package com.rallelin.luna.provider.param;

import static org.junit.jupiter.api.Assertions.*;

import com.rallelin.luna.LunaTest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.jupiter.api.Test;

class ParametersTest extends LunaTest {
    /**
     * 16 bytes, the AES block size that CBC needs as its IV.
     */
    private static final byte[] IV = "sixteen byte iv!".getBytes();

    private static SecretKey aesKey() throws Exception {
        KeyGenerator kg = KeyGenerator.getInstance("AES", LUNA);
        kg.init(128);
        return kg.generateKey();
    }

    @Test
    void gcmParametersThroughCipher() throws Exception {
        // GCM takes the first 12 bytes as its IV.
        byte[] iv = java.util.Arrays.copyOf(IV, 12), aad = "extra".getBytes();
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding", LUNA);
        gcm.init(Cipher.ENCRYPT_MODE, aesKey(), new LunaGcmParameterSpec(iv, aad, 96));

        AlgorithmParameters params = gcm.getParameters();
        LunaGcmParameterSpec luna = params.getParameterSpec(LunaGcmParameterSpec.class);
        assertArrayEquals(iv, luna.getIV());
        assertArrayEquals(aad, luna.getAAD());
        assertEquals(96, luna.getTagBits());
        // The "Luna" GCM encoding is length-prefixed: a 4-byte 12, the 12 IV bytes, a 4-byte 5,
        // the 5 AAD bytes, then a 4-byte 96, so 4 + 12 + 4 + 5 + 4 = 29 bytes, the layout
        // LunaAPI.newCipher reads for GCM.
        assertArrayEquals(ByteBuffer.allocate(29).putInt(12).put(iv).putInt(5).put(aad).putInt(96).array(),
                params.getEncoded("Luna"));

        assertThrows(InvalidAlgorithmParameterException.class,
                () -> gcm.init(Cipher.ENCRYPT_MODE, aesKey(), new IvParameterSpec(iv)));
        assertThrows(InvalidParameterSpecException.class, () -> params.getParameterSpec(IvParameterSpec.class));
        // With no format named, getEncoded must throw IOException.
        assertThrows(IOException.class, () -> params.getEncoded());
    }

    @Test
    void ivParametersThroughCipher() throws Exception {
        Cipher cbc = Cipher.getInstance("AES/CBC/NoPadding", LUNA);
        cbc.init(Cipher.ENCRYPT_MODE, aesKey(), new IvParameterSpec(IV));

        AlgorithmParameters params = cbc.getParameters();
        assertArrayEquals(IV, params.getParameterSpec(IvParameterSpec.class).getIV());
        assertArrayEquals(IV, cbc.getIV());
        // For CBC the "Luna" encoding is the IV itself, the raw bytes that newCipher wraps as an
        // IvParameterSpec.
        assertArrayEquals(IV, params.getEncoded("Luna"));

        assertThrows(InvalidAlgorithmParameterException.class,
                () -> cbc.init(Cipher.ENCRYPT_MODE, aesKey(), new GCMParameterSpec(128, IV)));
        assertThrows(InvalidParameterSpecException.class, () -> params.getParameterSpec(GCMParameterSpec.class));
        assertThrows(IOException.class, () -> params.getEncoded("ASN.1"));
    }

    @Test
    void dsaParametersTakeOnlyDsaSpecs() throws Exception {
        AlgorithmParameters dsa = AlgorithmParameters.getInstance("DSA", LUNA);
        assertThrows(InvalidParameterSpecException.class, () -> dsa.init(new IvParameterSpec(IV)));
    }
}
