/*
 * Tests the LUNA provider's RSA support against SunRsaSign and SunJCE. It covers key generation
 * with a chosen and with the default exponent, raw and OAEP encryption in both directions with
 * token and software keys, OAEP and PSS parameter handling, and key wrapping under AES and RSA. A
 * 2048-bit token pair and a software pair are made once and shared by all tests. The key store
 * entry made in the first test is deleted at its end.
 */
package com.rallelin.luna.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallelin.luna.LunaCryptokiException;
import com.rallelin.luna.LunaTest;
import com.rallelin.luna.provider.param.LunaParameterSpecOAEP;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;


/**
 * RSA key pairs, ciphers, parameters and key wrapping of LunaProvider against the JDK's.
 */
class LunaRsaTest extends LunaTest {
    private static final String OAEP = "RSA/ECB/OAEPWithSHA1AndMGF1Padding";
    private static final byte[] LABEL = "label".getBytes();
    /**
     * SHA-1 OAEP with an explicit label; it goes to the JDK side and, in one case, is also passed
     * straight to LUNA.
     */
    private static final OAEPParameterSpec OAEP_LABEL =
            new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, new PSource.PSpecified(LABEL));
    private static KeyPair token, soft;

    @BeforeAll
    static void keys() throws Exception {
        token = keyPair("RSA", LUNA, 2048);
        soft = keyPair("RSA", "SunRsaSign", 2048);
    }

    @Test
    void generatesKeyPairsOnTheToken() throws Exception {
        // RSAX9_31, the same class with another mechanism, makes the key of the X9.31 signature test
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", LUNA);
        // Exponent 3 is chosen so that this check differs from the 65537 default tested next.
        g.initialize(new RSAKeyGenParameterSpec(2048, BigInteger.valueOf(3)));
        checkPair(g.generateKeyPair(), 2048, BigInteger.valueOf(3));
        // a size alone brings the exponent back to 65537
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        checkPair(kp, 1024, RSAKeyGenParameterSpec.F4);
        for (String alias : new String[] {"RSA/X9.31", "RSA/X9_31"}) {
            assertNotNull(KeyPairGenerator.getInstance(alias, LUNA), alias);
        }

        KeyStore ks = KeyStore.getInstance("Luna", LUNA);
        ks.load(null, PASSWORD.toCharArray());
        // The key goes in with a self-signed one-certificate chain and must come back with the
        // same modulus.
        ks.setKeyEntry("rsa-test", kp.getPrivate(), null, new Certificate[] {selfSigned(kp, "rsa test", "SHA256withRSA", LUNA)});
        Key found = ks.getKey("rsa-test", null);
        assertEquals(((RSAKey) kp.getPrivate()).getModulus(), ((RSAKey) found).getModulus());
        ks.deleteEntry("rsa-test");
    }

    /**
     * Checks size and exponent on the LUNA key, then decodes its X.509 encoding with SunRsaSign
     * and requires the same modulus and exponent, and finally that the private key shares the
     * modulus.
     */
    private static void checkPair(KeyPair kp, int bits, BigInteger exponent) throws Exception {
        RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
        RSAPublicKey jdk = (RSAPublicKey) KeyFactory.getInstance("RSA", "SunRsaSign")
                .generatePublic(new X509EncodedKeySpec(pub.getEncoded()));
        assertEquals(bits, pub.getModulus().bitLength());
        assertEquals(exponent, pub.getPublicExponent());
        assertEquals(pub.getModulus(), jdk.getModulus());
        assertEquals(exponent, jdk.getPublicExponent());
        assertEquals(pub.getModulus(), ((RSAKey) kp.getPrivate()).getModulus());
    }

    @Test
    void ciphersAgreeWithTheJdk() throws Exception {
        // transformation, its parameters, the JDK's transformation and parameters, the padding's overhead, the key
        // pair; PKCS1Padding is the raw class with another mechanism, and wraps a key below
        Object[][] cases = {{"RSA/ECB/NoPadding", null, "RSA/ECB/NoPadding", null, 0, token},
                {"RSA/ECB/NoPadding", null, "RSA/ECB/NoPadding", null, 0, soft},
                {OAEP, null, OAEP, null, 42, token},
                {OAEP, new LunaParameterSpecOAEP("SHA1", 1, 1, LABEL), OAEP, OAEP_LABEL, 42, soft},
                {OAEP, OAEP_LABEL, OAEP, OAEP_LABEL, 42, token}};
        for (Object[] c : cases) {
            KeyPair kp = (KeyPair) c[5];
            // The message is as long as each padding allows on a 256-byte modulus: 256 bytes for
            // no padding, and 256 - 42 = 214 for SHA-1 OAEP, where 42 = 2 * 20 + 2.
            byte[] message = new byte[256 - (Integer) c[4]];
            new SecureRandom().nextBytes(message);
            message[0] = 0; // below the modulus, for raw RSA
            Cipher luna = init(Cipher.getInstance((String) c[0], LUNA), Cipher.ENCRYPT_MODE, kp.getPublic(), c[1]);
            Cipher jdk = init(Cipher.getInstance((String) c[2], "SunJCE"), Cipher.ENCRYPT_MODE, kp.getPublic(), c[3]);
            byte[] byLuna = luna.doFinal(message);
            byte[] byJdk = jdk.doFinal(message);
            // Only the first case, raw RSA with the token key, checks the length limit: 257 bytes,
            // one more than the modulus, must be refused with the code below.
            if (c == cases[0]) {
                LunaCryptokiException tooLong = assertThrows(LunaCryptokiException.class,
                        () -> luna.doFinal(new byte[message.length + 1]));
                assertEquals(0x21, tooLong.GetCKRValue()); // CKR_DATA_LEN_RANGE
            }

            // the JDK can't use a token private key
            Cipher decrypt = kp == soft ? init(Cipher.getInstance((String) c[2], "SunJCE"), Cipher.DECRYPT_MODE,
                    kp.getPrivate(), c[3]) : init(Cipher.getInstance((String) c[0], LUNA), Cipher.DECRYPT_MODE,
                    kp.getPrivate(), c[1]);
            // Whatever LUNA encrypted must decrypt to the original message, through SunJCE for the
            // software key and through LUNA for the token key.
            assertArrayEquals(message, decrypt.doFinal(byLuna), (String) c[0]);
            Cipher lunaDecrypt = init(Cipher.getInstance((String) c[0], LUNA), Cipher.DECRYPT_MODE, kp.getPrivate(), c[1]);
            // In the other direction, LUNA decrypts the JDK's ciphertext with either key,
            // including with the LunaParameterSpecOAEP form in the software case.
            assertArrayEquals(message, lunaDecrypt.doFinal(byJdk), (String) c[0]);
        }
        assertNotNull(Cipher.getInstance("RSA", LUNA));
    }

    /**
     * Casting the Object to AlgorithmParameterSpec selects that overload of init, and a null table
     * entry passes a null spec.
     */
    private static Cipher init(Cipher c, int mode, Key key, Object spec) throws Exception {
        c.init(mode, key, (AlgorithmParameterSpec) spec);
        return c;
    }

    @Test
    void oaepAndPssParameters() throws Exception {
        AlgorithmParameters oaep = AlgorithmParameters.getInstance("OAEP", LUNA);
        oaep.init(OAEP_LABEL);
        // Converting the JDK spec gives the hash name SHA1, type values 1 and 1, and the label as
        // source data.
        LunaParameterSpecOAEP spec = oaep.getParameterSpec(LunaParameterSpecOAEP.class);
        assertEquals("SHA1", spec.GetHashMechType());
        assertEquals(1, spec.GetMgfType());
        assertEquals(1, spec.GetSourceType());
        assertArrayEquals(LABEL, spec.GetSourceData());
        // only SHA-1 is supported
        OAEPParameterSpec sha256 = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
        // SHA-256 is refused both when the parameters are initialised and when it is passed to an
        // OAEP cipher.
        assertThrows(InvalidParameterSpecException.class, () -> AlgorithmParameters.getInstance("OAEP", LUNA).init(sha256));
        assertThrows(InvalidParameterSpecException.class, () -> AlgorithmParameters.getInstance("OAEP", LUNA)
                .init(new LunaParameterSpecOAEP("SHA256", 1, 1, null)));
        assertThrows(InvalidAlgorithmParameterException.class,
                () -> Cipher.getInstance(OAEP, LUNA).init(Cipher.ENCRYPT_MODE, token.getPublic(), sha256));
        OAEPParameterSpec mgf1Sha256 = new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
        // An MGF1 hash other than SHA-1 is refused, even when the main hash is SHA-1.
        assertThrows(InvalidParameterSpecException.class, () -> AlgorithmParameters.getInstance("OAEP", LUNA).init(mgf1Sha256));

        AlgorithmParameters pss = AlgorithmParameters.getInstance("PSS", LUNA);
        pss.init(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        assertEquals(32, pss.getParameterSpec(PSSParameterSpec.class).getSaltLength());
        // PSS parameters refuse an OAEP spec.
        assertThrows(InvalidParameterSpecException.class, () -> AlgorithmParameters.getInstance("PSS", LUNA).init(sha256));
    }

    @Test
    void wrapsAndUnwrapsKeys() throws Exception {
        KeyGenerator kg = KeyGenerator.getInstance("AES", LUNA);
        kg.init(128);
        SecretKey aes = kg.generateKey();
        // A zero IV is used both to wrap and to unwrap, since CBC unwrapping needs the same IV as
        // wrapping.
        IvParameterSpec iv = new IvParameterSpec(new byte[16]);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding", LUNA);
        c.init(Cipher.WRAP_MODE, aes, iv);
        byte[] wrapped = c.wrap(token.getPrivate());
        c.init(Cipher.UNWRAP_MODE, aes, iv);
        // The unwrapped key is checked by use: a LUNA signature made with it must verify under the
        // original public key.
        PrivateKey unwrapped = (PrivateKey) c.unwrap(wrapped, "RSA", Cipher.PRIVATE_KEY);
        Signature s = Signature.getInstance("SHA256withRSA", LUNA);
        s.initSign(unwrapped);
        s.update(LABEL);
        Signature v = Signature.getInstance("SHA256withRSA", "SunRsaSign");
        v.initVerify(token.getPublic());
        v.update(LABEL);
        assertTrue(v.verify(s.sign()));

        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", LUNA);
        rsa.init(Cipher.WRAP_MODE, token.getPublic());
        // PKCS1Padding wraps the AES key under the token public key, and the token private key
        // unwraps it.
        byte[] wrappedAes = rsa.wrap(aes);
        rsa.init(Cipher.UNWRAP_MODE, token.getPrivate());
        Key back = rsa.unwrap(wrappedAes, "AES", Cipher.SECRET_KEY);
        Cipher ecb = Cipher.getInstance("AES/ECB/NoPadding", LUNA);
        ecb.init(Cipher.ENCRYPT_MODE, aes);
        // Encrypting one zero block with the original key and with the unwrapped key must give the
        // same ciphertext, which shows the keys match without reading their bytes.
        byte[] expected = ecb.doFinal(new byte[16]);
        ecb.init(Cipher.ENCRYPT_MODE, back);
        assertArrayEquals(expected, ecb.doFinal(new byte[16]));
    }
}
