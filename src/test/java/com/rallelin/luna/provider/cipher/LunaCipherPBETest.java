/*
 * Checks the provider's password-based encryption against SunJCE. Both sides derive a key from the
 * same password and use the same salt and count, so the ciphertexts must match byte for byte and
 * decryption must give the plaintext back. The second test expects decryption under a key from
 * another password to fail, and init without a parameter spec to be refused.
 */
package com.rallelin.luna.provider.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.rallelin.luna.LunaTest;

import java.security.InvalidKeyException;
import java.security.ProviderException;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.jupiter.api.Test;

/**
 * The PBE ciphers and key factories are one class with other mechanisms each; PBEWithSHA1AndDESede stands for them.
 */
class LunaCipherPBETest extends LunaTest {
    private static final String NAME = "PBEWithSHA1AndDESede";
    private static final String TRANSFORMATION = NAME + "/CBC/PKCS5Padding";
    /**
     * Eight salt bytes and 1000 iterations, shared by the reference and Luna so that both derive
     * the same key.
     */
    private static final PBEParameterSpec SPEC = new PBEParameterSpec(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 1000);

    /**
     * The key spec holds only the password; salt and count reach the cipher later, through SPEC at
     * init.
     */
    private static SecretKey key(String password, String provider) throws Exception {
        return SecretKeyFactory.getInstance(NAME, provider).generateSecret(new PBEKeySpec(password.toCharArray()));
    }

    @Test
    void pbeEqualsReferenceAndDecryptsBack() throws Exception {
        // 45 bytes is not a multiple of the 8-byte DESede block, so the pad fills 3 bytes to reach
        // 48.
        byte[] plain = new byte[45];
        new Random(7).nextBytes(plain);
        // The reference is looked up by NAME alone and Luna by the full TRANSFORMATION; the equal
        // outputs asserted below show that both names select the same scheme.
        Cipher ref = Cipher.getInstance(NAME, "SunJCE");
        ref.init(Cipher.ENCRYPT_MODE, key("secret pass", "SunJCE"), SPEC);
        byte[] expected = ref.doFinal(plain);

        SecretKey key = key("secret pass", LUNA);
        Cipher luna = Cipher.getInstance(TRANSFORMATION, LUNA);
        luna.init(Cipher.ENCRYPT_MODE, key, SPEC);
        assertArrayEquals(expected, luna.doFinal(plain));
        luna.init(Cipher.DECRYPT_MODE, key, SPEC);
        assertArrayEquals(plain, luna.doFinal(expected), "decrypted");
        // These names are only looked up, for a cipher and a key factory each.
        for (String name : new String[] {NAME, "PBEWithMD2AndDES", "PBEWithMD5AndDES"}) {
            assertNotNull(Cipher.getInstance(name, LUNA), name);
            assertNotNull(SecretKeyFactory.getInstance(name, LUNA), name);
        }
    }

    @Test
    void wrongPasswordOrNoSpecFails() throws Exception {
        Cipher luna = Cipher.getInstance(TRANSFORMATION, LUNA);
        luna.init(Cipher.ENCRYPT_MODE, key("secret pass", LUNA), SPEC);
        byte[] encrypted = luna.doFinal(new byte[20]);
        SecretKey other = key("other pass", LUNA);
        luna.init(Cipher.DECRYPT_MODE, other, SPEC);
        // 20 zero bytes encrypt to 24. Under the other password's key the test expects doFinal,
        // not init, to fail, and to fail as ProviderException.
        assertThrows(ProviderException.class, () -> luna.doFinal(encrypted));
        // Init with no salt or count is refused as a key error, not as a parameter error.
        assertThrows(InvalidKeyException.class, () -> luna.init(Cipher.ENCRYPT_MODE, other));
    }
}
