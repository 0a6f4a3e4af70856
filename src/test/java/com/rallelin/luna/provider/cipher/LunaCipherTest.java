/*
 * Runs the provider's symmetric ciphers against SunJCE or Bouncy Castle. For each table row the
 * test encrypts in one call and in parts and requires the reference to write the same bytes, or
 * for ISO10126 to read them back. It then decrypts in three ways and checks IV handling: ECB and
 * RC4 report none, encryption without parameters makes an IV, and decryption without one is
 * refused. Separate tests cover GCM with AAD and a tag check, empty final calls and re-init, and
 * key wrapping along with session reuse. Token keys come from generate, which briefly allows
 * extraction so that the references can use their bytes.
 */
package com.rallelin.luna.provider.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallelin.luna.LunaSession;
import com.rallelin.luna.LunaSessionManager;
import com.rallelin.luna.LunaSlotManager;
import com.rallelin.luna.LunaTest;
import com.rallelin.luna.provider.param.LunaGcmParameterSpec;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The symmetric ciphers through LunaProvider, against SunJCE and Bouncy Castle.
 */
class LunaCipherTest extends LunaTest {
    /**
     * One Bouncy Castle instance is passed to getInstance directly, so it need not be registered;
     * table rows name it "BC" and the parameterized test maps that name to this instance.
     */
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * 48 bytes is three AES blocks or six DES blocks, whole for the NoPadding modes.
     */
    private static final byte[] DATA = new byte[48];

    static {
        for (int i = 0; i < DATA.length; i++) {
            // A fixed pattern: DATA[0] = 1, DATA[1] = 8, and DATA[37] = 260, which wraps to 4 as a
            // byte.
            DATA[i] = (byte) (i * 7 + 1);
        }
    }

    /**
     * One row per class and path. DES, DESede ECB, RC4, the other CFB modes and the other padded CBC variants are
     * those classes again with another mechanism; otherNames only looks them and the aliases up.
     * Luna transformation, key algorithm, key bits (0: the generator's own), reference transformation and provider.
     */
    static List<Object[]> table() {
        List<Object[]> rows = new ArrayList<>();
        // All six AES modes are checked against SunJCE.
        for (String mode : new String[] {"ECB/NoPadding", "CBC/NoPadding", "CBC/PKCS5Padding", "CBC/ISO10126Padding",
            "CFB8/NoPadding", "OFB/NoPadding"}) {
            rows.add(new Object[] {"AES/" + mode, "AES", 128, "AES/" + mode, "SunJCE"});
        }
        // ARIA is checked against Bouncy Castle, under the "BC" name that the test maps to BC.
        for (String mode : new String[] {"ECB/NoPadding", "CBC/NoPadding", "CFB8/NoPadding", "OFB/NoPadding"}) {
            rows.add(new Object[] {"ARIA/" + mode, "ARIA", 128, "ARIA/" + mode, "BC"});
        }
        // 0 leaves the DESede generator at its own default length.
        rows.add(new Object[] {"DESede/CBC/NoPadding", "DESede", 0, "DESede/CBC/NoPadding", "SunJCE"});
        // Luna takes RC4 with a NONE mode, while the reference takes the bare name.
        rows.add(new Object[] {"RC4/NONE/NoPadding", "RC4", 128, "RC4", "SunJCE"});
        return rows;
    }

    @Test
    void otherNames() throws Exception {
        for (String name : new String[] {"AES/CFB/NoPadding", "AES/CFB128/NoPadding", "ARIA/CBC/PKCS5Padding",
            "ARIA/CBC/ISO10126Padding", "ARIA/CFB/NoPadding", "ARIA/CFB128/NoPadding",
            "DES/ECB/NoPadding", "DES/CBC/NoPadding", "DES/CBC/PKCS5Padding", "DESede/ECB/NoPadding",
            "DESede/CBC/PKCS5Padding", "DES3/ECB/NoPadding", "DES3/CBC/NoPadding",
            "DES3/CBC/PKCS5Padding", "DES3/CBC/ISO10126Padding", "RC4"}) {
            assertNotNull(Cipher.getInstance(name, LUNA), name);
        }
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("table")
    void cipherAgreesWithReference(String transformation, String keyAlg, int bits, String refName,
            String refProvider) throws Exception {
        SecretKey key = generate(keyAlg, bits);
        SecretKeySpec refKey = new SecretKeySpec(key.getEncoded(), keyAlg);
        Cipher ref = refProvider.equals("BC") ? Cipher.getInstance(refName, BC)
                : Cipher.getInstance(refName, refProvider);
        // ECB and CBC without padding get all 48 bytes, a whole number of blocks. The other rows
        // get 45, which leaves a partial block for the padding or stream modes.
        boolean blocksOnly = transformation.contains("ECB/NoPadding") || transformation.contains("CBC/NoPadding");
        byte[] data = blocksOnly ? DATA : Arrays.copyOf(DATA, 45);
        // ECB and RC4 take no IV; the others get a random IV of 8 bytes for DES keys and 16 bytes
        // otherwise.
        boolean usesIv = !transformation.startsWith("RC4") && !transformation.contains("ECB");
        IvParameterSpec iv = usesIv ? new IvParameterSpec(random(keyAlg.startsWith("DES") ? 8 : 16)) : null;

        Cipher enc = Cipher.getInstance(transformation, LUNA);
        // For ECB and RC4, iv is null here, and init is given a null spec.
        enc.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] single = enc.doFinal(data);
        // the same cipher goes on with the same key and IV, this time in parts
        byte[] multi = concat(enc.update(data, 0, 5), enc.update(data, 5, 17), enc.doFinal(data, 22, data.length - 22));
        // The reference's own ciphertext is kept for decryption. With ISO10126 it differs from
        // Luna's because of the random pad, but it has the same length.
        byte[] written = assertReferenceAgrees(ref, refKey, iv, data, single, transformation);
        assertReferenceAgrees(ref, refKey, iv, data, multi, transformation);

        Cipher dec = Cipher.getInstance(transformation, LUNA);
        dec.init(Cipher.DECRYPT_MODE, key, iv);
        // The same reference ciphertext is decrypted in one call, then in three parts cut at 5 and
        // 22, and then into a buffer at offset 7, where the return value must be the plaintext
        // length.
        assertArrayEquals(data, dec.doFinal(written));
        assertArrayEquals(data, concat(dec.update(written, 0, 5), dec.update(written, 5, 17),
                dec.doFinal(written, 22, written.length - 22)));
        byte[] out = new byte[7 + written.length];
        assertEquals(data.length, dec.doFinal(written, 0, written.length, out, 7));
        assertArrayEquals(data, Arrays.copyOfRange(out, 7, 7 + data.length));

        // Ciphers without an IV report neither parameters nor an IV.
        if (!usesIv) {
            assertNull(enc.getParameters());
            assertNull(enc.getIV());
            return;
        }
        assertArrayEquals(iv.getIV(), enc.getIV());
        // without parameters, encryption makes an IV and decryption is refused
        Cipher byDefault = Cipher.getInstance(transformation, LUNA);
        byDefault.init(Cipher.ENCRYPT_MODE, key);
        // The IV that init made is recorded, and the reference must agree when encrypting with it.
        IvParameterSpec used = new IvParameterSpec(byDefault.getIV());
        byte[] encrypted = byDefault.doFinal(data);
        assertReferenceAgrees(ref, refKey, used, data, encrypted, transformation);
        // getParameters carries the same IV, so a decryptor set up from them recovers the data.
        assertArrayEquals(used.getIV(), byDefault.getParameters().getParameterSpec(IvParameterSpec.class).getIV());
        dec.init(Cipher.DECRYPT_MODE, key, byDefault.getParameters());
        assertArrayEquals(data, dec.doFinal(encrypted));
        // A fresh cipher holds no IV, so decryption without parameters is refused.
        assertThrows(InvalidKeyException.class,
                () -> Cipher.getInstance(transformation, LUNA).init(Cipher.DECRYPT_MODE, key));
        // a null spec drops the IV of the init before: encryption makes a new one, decryption is refused
        byDefault.init(Cipher.ENCRYPT_MODE, key, (AlgorithmParameterSpec) null);
        assertFalse(Arrays.equals(used.getIV(), byDefault.getIV()));
        // dec still holds an IV from its previous init, yet a null spec is refused rather than
        // reusing that IV.
        assertThrows(InvalidKeyException.class, () -> dec.init(Cipher.DECRYPT_MODE, key, (AlgorithmParameterSpec) null));
    }

    @Test
    void gcmAgreesWithJdkAndChecksTag() throws Exception {
        SecretKey key = generate("AES", 128);
        // A 12-byte IV and a 128-bit tag on both sides.
        byte[] iv = random(12);
        byte[] aad = "header".getBytes();
        Cipher ref = Cipher.getInstance("AES/GCM/NoPadding", "SunJCE");
        // SunJCE receives the AAD through updateAAD, while Luna receives it inside
        // LunaGcmParameterSpec; both authenticate "header".
        ref.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getEncoded(), "AES"), new GCMParameterSpec(128, iv));
        ref.updateAAD(aad);
        // 45 bytes of plaintext plus a 16-byte tag make 61 bytes of output.
        byte[] expected = ref.doFinal(DATA, 0, 45);

        LunaGcmParameterSpec spec = new LunaGcmParameterSpec(iv, aad, 128);
        Cipher enc = Cipher.getInstance("AES/GCM/NoPadding", LUNA);
        enc.init(Cipher.ENCRYPT_MODE, key, spec);
        assertArrayEquals(expected, enc.doFinal(DATA, 0, 45));
        // The split at 20 falls inside a block, and the output must still equal the one-call
        // result, tag included.
        assertArrayEquals(expected, concat(enc.update(DATA, 0, 20), enc.doFinal(DATA, 20, 25)));

        Cipher dec = Cipher.getInstance("AES/GCM/NoPadding", LUNA);
        dec.init(Cipher.DECRYPT_MODE, key, spec);
        byte[] data = Arrays.copyOf(DATA, 45);
        assertArrayEquals(data, dec.doFinal(expected));
        // The second part of the input carries the last 25 ciphertext bytes together with the
        // 16-byte tag.
        assertArrayEquals(data, concat(dec.update(expected, 0, 20), dec.doFinal(expected, 20, expected.length - 20)));
        // Flipping the low bit of the last tag byte must make doFinal fail, reported as
        // ProviderException.
        expected[expected.length - 1] ^= 1;
        assertThrows(ProviderException.class, () -> dec.doFinal(expected));

        // default parameters on encrypt; none on decrypt is refused
        Cipher byDefault = Cipher.getInstance("AES/GCM/NoPadding", LUNA);
        // Encryption without a spec makes its own parameters, and decryption set up from
        // getParameters must succeed.
        byDefault.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = byDefault.doFinal(data);
        dec.init(Cipher.DECRYPT_MODE, key, byDefault.getParameters());
        assertArrayEquals(data, dec.doFinal(encrypted));
        assertThrows(InvalidKeyException.class,
                () -> Cipher.getInstance("AES/GCM/NoPadding", LUNA).init(Cipher.DECRYPT_MODE, key));
        assertThrows(InvalidKeyException.class, () -> dec.init(Cipher.DECRYPT_MODE, key, (AlgorithmParameterSpec) null));
    }

    /** ISO10126 with the pad in a final call of its own, a new init on a used cipher, and an empty message after. */
    @Test
    void finalAndReinitBranches() throws Exception {
        for (String transformation : new String[] {"AES/CBC/ISO10126Padding", "DESede/CBC/ISO10126Padding",
            "AES/CBC/PKCS5Padding"}) {
            // The algorithm is the text before the first slash: "AES" or "DESede".
            String alg = transformation.substring(0, transformation.indexOf('/'));
            // AES gets 128 bits, while DESede keeps its generator default.
            SecretKey key = generate(alg, alg.equals("AES") ? 128 : 0);
            Cipher ref = Cipher.getInstance(transformation, "SunJCE");
            // The IV length is the block size: 16 bytes for AES and 8 for DESede.
            IvParameterSpec iv = new IvParameterSpec(random(ref.getBlockSize()));
            SecretKeySpec refKey = new SecretKeySpec(key.getEncoded(), alg);
            byte[] data = Arrays.copyOf(DATA, 45);

            Cipher enc = Cipher.getInstance(transformation, LUNA);
            enc.init(Cipher.ENCRYPT_MODE, key, iv);
            // doFinal gets no input of its own, so whatever it writes is the padded tail. In every
            // case 45 bytes pad to 48.
            byte[] encrypted = concat(enc.update(data), enc.doFinal());
            assertReferenceAgrees(ref, refKey, iv, data, encrypted, transformation);
            Cipher dec = Cipher.getInstance(transformation, LUNA);
            dec.init(Cipher.DECRYPT_MODE, key, iv);
            // the pad is taken from the output of the final call, so it holds the last block
            int last = encrypted.length - ref.getBlockSize();
            assertArrayEquals(data, concat(dec.update(encrypted, 0, last), dec.doFinal(encrypted, last, ref.getBlockSize())));
            // an init while an operation is half done starts afresh
            enc.update(data, 0, 5);
            enc.init(Cipher.ENCRYPT_MODE, key, iv);
            // Agreement with the reference for the whole data shows that the 5 bytes fed before
            // the new init were dropped.
            assertReferenceAgrees(ref, refKey, iv, data, enc.doFinal(data), transformation);
            // After doFinal the cipher is ready again; an empty message encrypts to one pad block,
            // of 16 or 8 bytes.
            assertReferenceAgrees(ref, refKey, iv, new byte[0], enc.doFinal(), transformation);
        }
    }

    @Test
    void wrapsAndUnwrapsKeys() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES", LUNA);
        generator.init(128);
        // The KEK and tokenKey come from the token, while softwareKey is a plain spec, so the wrap
        // handles one key of each kind.
        SecretKey kek = generator.generateKey();
        SecretKey tokenKey = generator.generateKey();
        SecretKeySpec softwareKey = new SecretKeySpec(random(16), "AES");
        IvParameterSpec iv = new IvParameterSpec(random(16));
        Cipher wrapper = Cipher.getInstance("AES/CBC/PKCS5Padding", LUNA);

        for (Key key : new Key[] {tokenKey, softwareKey}) {
            // Unwrapping uses the same IV as wrapping, since CBC needs the IV that was used to
            // wrap.
            wrapper.init(Cipher.WRAP_MODE, kek, iv);
            byte[] wrapped = wrapper.wrap(key);
            wrapper.init(Cipher.UNWRAP_MODE, kek, iv);
            // The unwrapped key must decrypt what the original key encrypted; DATA is three AES
            // blocks.
            Key unwrapped = wrapper.unwrap(wrapped, "AES", Cipher.SECRET_KEY);

            Cipher enc = Cipher.getInstance("AES/ECB/NoPadding", LUNA);
            enc.init(Cipher.ENCRYPT_MODE, key);
            Cipher dec = Cipher.getInstance("AES/ECB/NoPadding", LUNA);
            dec.init(Cipher.DECRYPT_MODE, unwrapped);
            assertArrayEquals(DATA, dec.doFinal(enc.doFinal(DATA)));
        }
        // wrapping a software key gives back the session it takes, so the same few are handed out again
        Set<Integer> handles = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            wrapper.init(Cipher.WRAP_MODE, kek, iv);
            wrapper.wrap(softwareKey);
            // Free hands the session back; ten distinct handles would mean that each wrap held a
            // session of its own.
            LunaSession session = LunaSessionManager.getSession();
            handles.add(session.GetSessionHandle());
            session.Free();
        }
        assertTrue(handles.size() < 10, handles.toString());
    }

    /** Encrypted must be what the reference writes or, for the random ISO10126 pad, what it reads back. */
    private static byte[] assertReferenceAgrees(Cipher ref, Key refKey, AlgorithmParameterSpec iv, byte[] data,
            byte[] encrypted, String transformation) throws Exception {
        // The reference is initialized again on every call, so one instance serves every
        // comparison.
        ref.init(Cipher.ENCRYPT_MODE, refKey, iv);
        byte[] written = ref.doFinal(data);
        if (transformation.contains("ISO10126")) {
            assertEquals(written.length, encrypted.length);
            ref.init(Cipher.DECRYPT_MODE, refKey, iv);
            assertArrayEquals(data, ref.doFinal(encrypted));
        } else {
            assertArrayEquals(written, encrypted);
        }
        // The return value is the reference's ciphertext, not the one checked, so the caller
        // decrypts bytes that Luna did not write.
        return written;
    }

    /** A key of the token, made extractable so that the reference can use its value. */
    private static SecretKey generate(String alg, int bits) throws Exception {
        LunaSlotManager slotManager = LunaSlotManager.getInstance();
        // The slot's flag is saved and then restored in finally, whatever generation does.
        boolean extractable = slotManager.areSecretKeysExtractable();
        slotManager.setSecretKeysExtractable(true);
        try {
            KeyGenerator generator = KeyGenerator.getInstance(alg, LUNA);
            // With bits at 0, init is skipped and the generator's default length applies.
            if (bits > 0) {
                generator.init(bits);
            }
            return generator.generateKey();
        } finally {
            slotManager.setSecretKeysExtractable(extractable);
        }
    }

    /**
     * Fresh random bytes from the shared SecureRandom, used for IVs and the software key.
     */
    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /**
     * Null parts are skipped, since Cipher.update returns null when it has no output; with no
     * bytes at all the result is an empty array.
     */
    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            if (part != null) {
                out.writeBytes(part);
            }
        }
        return out.toByteArray();
    }
}
