package com.rallelin.luna.provider;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallelin.luna.LunaTest;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.HexFormat;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sun.security.x509.X509Key;

/**
 * RSA signatures of LunaProvider against the JDK's and Bouncy Castle's, with token and software keys.
 */
class LunaRsaSignatureTest extends LunaTest {
    private static final byte[] MESSAGE = "message to sign".getBytes();
    /** A SHA-256 DigestInfo of MESSAGE, for NONEwithRSA. */
    private static byte[] info;
    private static KeyPair token, soft;

    @BeforeAll
    static void keys() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", LUNA);
        g.initialize(2048);
        token = g.generateKeyPair();
        g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        g.initialize(2048);
        soft = g.generateKeyPair();
        info = HexFormat.of().parseHex("3031300d060960864801650304020105000420"
                + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(MESSAGE)));
    }

    private static byte[] sign(Signature s, PrivateKey key, byte[] data) throws Exception {
        s.initSign(key);
        s.update(data);
        return s.sign();
    }

    private static boolean verify(Signature s, PublicKey key, byte[] data, byte[] sig) throws Exception {
        s.initVerify(key);
        s.update(data);
        return s.verify(sig);
    }

    @Test
    void pkcs1SignaturesAgreeWithTheJdk() throws Exception {
        for (String alg : new String[] {"RSA", "NONEwithRSA", "SHA1withRSA", "SHA224withRSA", "SHA256withRSA",
                "SHA384withRSA", "SHA512withRSA", "MD2withRSA", "MD5withRSA"}) {
            String jdk = alg.equals("RSA") ? "NONEwithRSA" : alg;
            String sun = jdk.equals("NONEwithRSA") ? "SunJCE" : "SunRsaSign";
            for (KeyPair kp : new KeyPair[] {token, soft}) {
                byte[] sig = sign(Signature.getInstance(alg, LUNA), kp.getPrivate(), info);
                assertTrue(verify(Signature.getInstance(jdk, sun), kp.getPublic(), info, sig), alg);
                assertTrue(verify(Signature.getInstance(alg, LUNA), kp.getPublic(), info, sig), alg);
                assertFalse(verify(Signature.getInstance(alg, LUNA), kp.getPublic(), MESSAGE, sig), alg);
            }
            byte[] sig = sign(Signature.getInstance(jdk, sun), soft.getPrivate(), info);
            assertTrue(verify(Signature.getInstance(alg, LUNA), soft.getPublic(), info, sig), alg);
        }
    }

    @Test
    void pssSignaturesVerifyUnderTheJdk() throws Exception {
        String[][] algs = {{"SHA1withRSAandMGF1", "SHA-1"}, {"SHA-1withRSAandMGF1", "SHA-1"},
                {"SHAwithRSAandMGF1", "SHA-1"}, {"RSASSA_PSS", "SHA-1"}, {"1.2.840.113549.1.1.10", "SHA-1"},
                {"SHA1withRSA/PSS", "SHA-1"}, {"SHA/RSA/PSS", "SHA-1"}, {"SHA1withPssRSA", "SHA-1"},
                {"SHA224withRSAandMGF1", "SHA-224"}, {"SHA256withRSAandMGF1", "SHA-256"},
                {"SHA384withRSAandMGF1", "SHA-384"}, {"SHA512withRSAandMGF1", "SHA-512"}};
        for (String[] alg : algs) {
            // without setParameter the salt is empty, as LunaSignatureRSAWithDigestandPSS defaults
            for (int salt : new int[] {0, 32}) {
                PSSParameterSpec spec = new PSSParameterSpec(alg[1], "MGF1", new MGF1ParameterSpec(alg[1]), salt, 1);
                Signature luna = Signature.getInstance(alg[0], LUNA);
                if (salt != 0) {
                    luna.setParameter(spec);
                }
                byte[] sig = sign(luna, token.getPrivate(), MESSAGE);
                Signature jdk = Signature.getInstance("RSASSA-PSS", "SunRsaSign");
                jdk.setParameter(spec);
                assertTrue(verify(jdk, token.getPublic(), MESSAGE, sig), alg[0] + " " + salt);
                assertFalse(verify(jdk, token.getPublic(), info, sig), alg[0]);
            }
        }
    }

    @Test
    void x931SignaturesVerifyUnderBouncyCastle() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSAX9_31", LUNA);
        g.initialize(2048);
        KeyPair kp = g.generateKeyPair();
        Provider bc = new BouncyCastleProvider();
        for (String alg : new String[] {"SHA1withX9_31RSA", "SHA-1withX9_31RSA", "SHAwithX9_31RSA",
                "SHA-1/RSA/X9.31", "SHA1/RSA/X9.31", "SHA/RSA/X9.31"}) {
            byte[] sig = sign(Signature.getInstance(alg, LUNA), kp.getPrivate(), MESSAGE);
            assertTrue(verify(Signature.getInstance(alg, LUNA), kp.getPublic(), MESSAGE, sig), alg);
            assertTrue(verify(Signature.getInstance("SHA1withRSA/X9.31", bc), kp.getPublic(), MESSAGE, sig), alg);
            assertFalse(verify(Signature.getInstance(alg, LUNA), kp.getPublic(), info, sig), alg);
        }
    }

    @Test
    void softwarePublicKeyAsX509Key() throws Exception {
        byte[] sig = sign(Signature.getInstance("SHA256withRSA", "SunRsaSign"), soft.getPrivate(), MESSAGE);
        X509Key key = new X509Key();
        key.decode(soft.getPublic().getEncoded());
        assertTrue(verify(Signature.getInstance("SHA256withRSA", LUNA), key, MESSAGE, sig));
        assertFalse(verify(Signature.getInstance("SHA256withRSA", LUNA), key, info, sig));
    }
}
