/*
 * Checks DH and ECDH key agreement. Two token pairs must agree with each other, and with the JDK
 * when the peer is a software pair, including a software private key used through Luna. DH key
 * pair generation must be given an explicit group, and the last test checks refusals of wrong
 * keys, parameters and call orders. jdkGroup takes a 2048-bit group from SunJCE, so that both
 * providers work in the same group.
 */
package com.rallelin.luna.provider.keyagree;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallelin.luna.LunaException;
import com.rallelin.luna.LunaTest;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class LunaKeyAgreementTest extends LunaTest {

    /**
     * p and g are taken from a SunJCE key pair, since the Luna generator refuses a size alone.
     */
    private static DHParameterSpec jdkGroup() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DiffieHellman", "SunJCE");
        generator.initialize(2048);
        return ((DHPublicKey) generator.generateKeyPair().getPublic()).getParams();
    }

    private static KeyPairGenerator generator(String name, String provider, AlgorithmParameterSpec spec) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(name, provider);
        generator.initialize(spec);
        return generator;
    }

    /**
     * One whole agreement on a new instance: init, a single last phase, then the secret.
     */
    private static byte[] secret(String name, String provider, Key privateKey, Key peer) throws Exception {
        KeyAgreement agreement = KeyAgreement.getInstance(name, provider);
        agreement.init(privateKey);
        agreement.doPhase(peer, true);
        return agreement.generateSecret();
    }

    /** The DH aliases are only looked up, in agreementRefusesWrongKeysAndStates. */
    @Test
    void dhKeyPairsNeedAParameterSpec() throws Exception {
        DHParameterSpec group = jdkGroup();
        KeyPairGenerator luna = KeyPairGenerator.getInstance("DiffieHellman", LUNA);
        // Generating before initialize fails, and a size without a group is refused.
        assertThrows(LunaException.class, luna::generateKeyPair);
        assertThrows(InvalidParameterException.class, () -> luna.initialize(2048));
        // l = 0 leaves the private value length open and 256 asks for 256 bits. Either way the
        // public key must carry the group, and y must lie strictly between 1 and p − 1.
        for (int l : new int[] {0, 256}) {
            luna.initialize(new DHParameterSpec(group.getP(), group.getG(), l));
            DHPublicKey publicKey = (DHPublicKey) luna.generateKeyPair().getPublic();
            assertEquals(group.getP(), publicKey.getParams().getP());
            assertEquals(group.getG(), publicKey.getParams().getG());
            BigInteger y = publicKey.getY();
            assertTrue(y.compareTo(BigInteger.ONE) > 0 && y.compareTo(group.getP().subtract(BigInteger.ONE)) < 0);
        }
    }

    /**
     * Two token pairs agree; a token key and a software peer reach the JDK's secret from the other
     * side, whole, into a buffer, and as an AES key of its leading 32 bytes.
     */
    private static void assertAgreement(String name, KeyPairGenerator luna, KeyPairGenerator jdk, String jdkProvider) throws Exception {
        KeyPair a = luna.generateKeyPair();
        KeyPair b = luna.generateKeyPair();
        KeyPair software = jdk.generateKeyPair();
        // Each token pair reaches the same secret from its own side.
        assertArrayEquals(secret(name, LUNA, a.getPrivate(), b.getPublic()), secret(name, LUNA, b.getPrivate(), a.getPublic()), name);

        // The JDK computes expected from the software private key and the token public key.
        byte[] expected = secret(name, jdkProvider, software.getPrivate(), a.getPublic());
        assertArrayEquals(expected, secret(name, LUNA, a.getPrivate(), software.getPublic()), name);
        // A software private key used through Luna must also reach the JDK's secret.
        assertArrayEquals(expected, secret(name, LUNA, software.getPrivate(), a.getPublic()), name + " injected");

        KeyAgreement agreement = KeyAgreement.getInstance(name, LUNA);
        agreement.init(a.getPrivate());
        agreement.doPhase(software.getPublic(), true);
        byte[] out = new byte[expected.length + 3];
        // The secret is written at offset 3 of a buffer 3 bytes longer than it, and its length is
        // returned.
        assertEquals(expected.length, agreement.generateSecret(out, 3), name);
        assertArrayEquals(expected, Arrays.copyOfRange(out, 3, out.length), name);

        // generateSecret ended the phase, so another doPhase is needed before a key can be
        // derived.
        agreement.doPhase(software.getPublic(), true);
        Cipher encrypt = Cipher.getInstance("AES/ECB/NoPadding", LUNA);
        // The raw secret is 32 bytes on secp256r1 and 256 bytes for the 2048-bit group; SunJCE
        // builds its AES key from bytes 0 to 31 of expected.
        encrypt.init(Cipher.ENCRYPT_MODE, agreement.generateSecret("AES"));
        Cipher decrypt = Cipher.getInstance("AES/ECB/NoPadding", "SunJCE");
        decrypt.init(Cipher.DECRYPT_MODE, new SecretKeySpec(expected, 0, 32, "AES"));
        // 32 bytes is two AES blocks, whole for NoPadding.
        byte[] data = "thirty-two bytes of data to send".getBytes();
        assertArrayEquals(data, decrypt.doFinal(encrypt.doFinal(data)), name);
    }

    @Test
    void dhAgreementsEqualTheJdks() throws Exception {
        DHParameterSpec group = jdkGroup();
        // Luna uses "DiffieHellman" and SunJCE uses "DH", both over the same group.
        assertAgreement("DiffieHellman", generator("DiffieHellman", LUNA, group), generator("DH", "SunJCE", group),
                "SunJCE");
    }

    @Test
    void ecdhAgreementsEqualTheJdks() throws Exception {
        ECGenParameterSpec curve = new ECGenParameterSpec("secp256r1");
        assertAgreement("ECDH", generator("EC", LUNA, curve), generator("EC", "SunEC", curve), "SunEC");
    }

    @Test
    void agreementRefusesWrongKeysAndStates() throws Exception {
        DHParameterSpec group = jdkGroup();
        KeyPair a = generator("DH", LUNA, group).generateKeyPair();
        KeyPair ec = generator("EC", "SunEC", new ECGenParameterSpec("secp256r1")).generateKeyPair();
        KeyAgreement agreement = KeyAgreement.getInstance("DH", LUNA);
        // doPhase before init is a state error.
        assertThrows(IllegalStateException.class, () -> agreement.doPhase(a.getPublic(), true));
        // An EC key is refused for DH, a DH group passed at init is refused, and a DH key is
        // refused for ECDH.
        assertThrows(InvalidKeyException.class, () -> agreement.init(ec.getPrivate()));
        assertThrows(InvalidAlgorithmParameterException.class, () -> agreement.init(a.getPrivate(), group));
        assertThrows(InvalidKeyException.class, () -> KeyAgreement.getInstance("ECDH", LUNA).init(a.getPrivate()));

        agreement.init(a.getPrivate());
        // After init, asking for the secret before the last phase, or passing a phase that is not
        // last, is a state error, and an EC peer key is refused.
        assertThrows(IllegalStateException.class, agreement::generateSecret);
        assertThrows(IllegalStateException.class, () -> agreement.doPhase(a.getPublic(), false));
        assertThrows(InvalidKeyException.class, () -> agreement.doPhase(ec.getPublic(), true));
        agreement.doPhase(a.getPublic(), true);
        // refusals keep the phase; a secret ends it
        assertThrows(ShortBufferException.class, () -> agreement.generateSecret(new byte[300], 100));
        // "TlsPremasterSecret" is refused as an algorithm, and the phase survives the refusal.
        assertThrows(NoSuchAlgorithmException.class, () -> agreement.generateSecret("TlsPremasterSecret"));
        // 2048 / 8 = 256 bytes, the length of p.
        assertEquals(group.getP().bitLength() / 8, agreement.generateSecret().length);
        // The secret ended the phase, so asking again without doPhase is a state error.
        assertThrows(IllegalStateException.class, agreement::generateSecret);
    }
}
