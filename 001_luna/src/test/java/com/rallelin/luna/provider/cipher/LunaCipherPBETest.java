package com.rallelin.luna.provider.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.rallelin.luna.LunaTest;

import java.security.InvalidKeyException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

class LunaCipherPBETest extends LunaTest {
    private static final String[] NAMES = {"PBEWithMD2AndDES", "PBEWithMD5AndDES", "PBEWithSHA1AndDESede"};
    private static final PBEParameterSpec SPEC = new PBEParameterSpec(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 1000);

    private static SecretKey key(String name, String password, Object provider) throws Exception {
        SecretKeyFactory factory = provider instanceof Provider ? SecretKeyFactory.getInstance(name, (Provider) provider)
                : SecretKeyFactory.getInstance(name, (String) provider);
        return factory.generateSecret(new PBEKeySpec(password.toCharArray()));
    }

    @Test
    void pbeEqualsReferenceAndDecryptsBack() throws Exception {
        byte[] plain = new byte[45];
        new Random(7).nextBytes(plain);
        for (String name : NAMES) {
            Provider reference = name.contains("MD2") ? new BouncyCastleProvider() : Security.getProvider("SunJCE");
            Cipher ref = Cipher.getInstance(name, reference);
            ref.init(Cipher.ENCRYPT_MODE, key(name, "secret pass", reference), SPEC);
            byte[] expected = ref.doFinal(plain);

            SecretKey key = key(name, "secret pass", LUNA);
            for (String transformation : new String[] {name, name + "/CBC/PKCS5Padding"}) {
                Cipher luna = Cipher.getInstance(transformation, LUNA);
                luna.init(Cipher.ENCRYPT_MODE, key, SPEC);
                assertArrayEquals(expected, luna.doFinal(plain), transformation);
                luna.init(Cipher.DECRYPT_MODE, key, SPEC);
                assertArrayEquals(plain, luna.doFinal(expected), transformation + " decrypted");
            }
        }
    }

    @Test
    void wrongPasswordOrNoSpecFails() throws Exception {
        for (String name : NAMES) {
            Cipher luna = Cipher.getInstance(name, LUNA);
            luna.init(Cipher.ENCRYPT_MODE, key(name, "secret pass", LUNA), SPEC);
            byte[] encrypted = luna.doFinal(new byte[20]);
            SecretKey other = key(name, "other pass", LUNA);
            luna.init(Cipher.DECRYPT_MODE, other, SPEC);
            assertThrows(ProviderException.class, () -> luna.doFinal(encrypted), name);
            assertThrows(InvalidKeyException.class, () -> luna.init(Cipher.ENCRYPT_MODE, other), name);
        }
    }
}
