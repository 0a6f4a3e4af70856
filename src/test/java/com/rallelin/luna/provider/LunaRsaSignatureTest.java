/*
 * Checks RSA signatures of the LUNA provider in PKCS #1 v1.5, PSS and X9.31 forms. Each is signed
 * with a token or a software key, then verified by the JDK (by Bouncy Castle for X9.31) and by
 * LUNA itself, and a wrong input must fail. Two 2048-bit pairs, one from LUNA and one from
 * SunRsaSign, and the DigestInfo of MESSAGE are set up once and shared. The local sign and verify
 * helpers take a ready Signature, so PSS parameters can be set before use.
 */
package com.rallelin.luna.provider;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallelin.luna.LunaTest;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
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
        token = keyPair("RSA", LUNA, 2048);
        soft = keyPair("RSA", "SunRsaSign", 2048);
        // The fixed hex prefix is followed by the hex of the SHA-256 digest of MESSAGE, and the
        // whole string is parsed back to bytes.
        info = HexFormat.of().parseHex("3031300d060960864801650304020105000420"
                + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(MESSAGE)));
    }

    /**
     * Each call initialises s again, so one object can be used to sign and then to verify, as the
     * PSS test does with luna.
     */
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
        // LunaSignatureRSA signs what it is given; LunaSignatureRSAWithDigest builds the DigestInfo
        for (String alg : new String[] {"RSA", "SHA256withRSA"}) {
            // For raw RSA the JDK counterpart is NONEwithRSA from SunJCE; SHA256withRSA keeps its
            // name under SunRsaSign.
            String jdk = alg.equals("RSA") ? "NONEwithRSA" : alg;
            String sun = alg.equals("RSA") ? "SunJCE" : "SunRsaSign";
            for (KeyPair kp : new KeyPair[] {token, soft}) {
                // Both algorithms get info as their data: raw RSA signs it as it is, while
                // SHA256withRSA hashes it once more, and each side must agree either way.
                byte[] sig = sign(Signature.getInstance(alg, LUNA), kp.getPrivate(), info);
                assertTrue(verify(Signature.getInstance(jdk, sun), kp.getPublic(), info, sig), alg);
                assertTrue(verify(Signature.getInstance(alg, LUNA), kp.getPublic(), info, sig), alg);
                // MESSAGE is not what was signed, so this must fail.
                assertFalse(verify(Signature.getInstance(alg, LUNA), kp.getPublic(), MESSAGE, sig), alg);
            }
            // A signature made by the JDK with the software key must verify under LUNA as well.
            byte[] sig = sign(Signature.getInstance(jdk, sun), soft.getPrivate(), info);
            assertTrue(verify(Signature.getInstance(alg, LUNA), soft.getPublic(), info, sig), alg);
        }
        // the other digests change only the digest and the DigestInfo's OID, which the JDK checks
        for (String alg : new String[] {"SHA1withRSA", "SHA224withRSA", "SHA384withRSA", "SHA512withRSA",
                "MD2withRSA", "MD5withRSA"}) {
            // Only the token key signs here, and SunRsaSign verifies with its public key.
            byte[] sig = sign(Signature.getInstance(alg, LUNA), token.getPrivate(), MESSAGE);
            assertTrue(verify(Signature.getInstance(alg, "SunRsaSign"), token.getPublic(), MESSAGE, sig), alg);
        }
        assertNotNull(Signature.getInstance("NONEwithRSA", LUNA));
    }

    @Test
    void pssSignaturesAgreeWithTheJdk() throws Exception {
        // without setParameter the salt is empty, as LunaSignatureRSAWithDigestandPSS defaults
        for (int salt : new int[] {0, 32}) {
            // The JDK verifier always gets this spec, so it fails if the LUNA signer used any salt
            // length other than salt.
            PSSParameterSpec spec = new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, salt, 1);
            Signature luna = Signature.getInstance("SHA256withRSAandMGF1", LUNA);
            if (salt != 0) {
                luna.setParameter(spec);
            }
            byte[] sig = sign(luna, token.getPrivate(), MESSAGE);
            Signature jdk = Signature.getInstance("RSASSA-PSS", "SunRsaSign");
            jdk.setParameter(spec);
            assertTrue(verify(jdk, token.getPublic(), MESSAGE, sig), "salt " + salt);
            // The luna object that signed is reused and must verify too, since verify initialises
            // it again.
            assertTrue(verify(luna, token.getPublic(), MESSAGE, sig), "salt " + salt);
            assertFalse(verify(luna, token.getPublic(), info, sig), "salt " + salt);
        }
        // the other digests are the same class with another digest name; the rest are aliases
        for (String alg : new String[] {"SHA1withRSAandMGF1", "SHA224withRSAandMGF1", "SHA384withRSAandMGF1",
                "SHA512withRSAandMGF1", "SHA-1withRSAandMGF1", "SHAwithRSAandMGF1", "RSASSA_PSS",
                "1.2.840.113549.1.1.10", "SHA1withRSA/PSS", "SHA/RSA/PSS", "SHA1withPssRSA"}) {
            assertNotNull(Signature.getInstance(alg, LUNA), alg);
        }
    }

    @Test
    void x931SignaturesVerifyUnderBouncyCastle() throws Exception {
        // The pair comes from the RSAX9_31 generator, not from the plain RSA one.
        KeyPair kp = keyPair("RSAX9_31", LUNA, 2048);
        byte[] sig = sign(Signature.getInstance("SHA1withX9_31RSA", LUNA), kp.getPrivate(), MESSAGE);
        assertTrue(verify(Signature.getInstance("SHA1withX9_31RSA", LUNA), kp.getPublic(), MESSAGE, sig));
        // Bouncy Castle is passed as a provider object, so it need not be registered.
        Signature bc = Signature.getInstance("SHA1withRSA/X9.31", new BouncyCastleProvider());
        assertTrue(verify(bc, kp.getPublic(), MESSAGE, sig));
        assertFalse(verify(Signature.getInstance("SHA1withX9_31RSA", LUNA), kp.getPublic(), info, sig));
        for (String alias : new String[] {"SHA-1withX9_31RSA", "SHAwithX9_31RSA", "SHA-1/RSA/X9.31",
                "SHA1/RSA/X9.31", "SHA/RSA/X9.31"}) {
            assertNotNull(Signature.getInstance(alias, LUNA), alias);
        }
    }

    @Test
    void softwarePublicKeyAsX509Key() throws Exception {
        byte[] sig = sign(Signature.getInstance("SHA256withRSA", "SunRsaSign"), soft.getPrivate(), MESSAGE);
        // X509Key decoded from the SunRsaSign encoding is a generic public key that does not
        // implement RSAPublicKey, and LUNA must still verify with it.
        X509Key key = new X509Key();
        key.decode(soft.getPublic().getEncoded());
        assertTrue(verify(Signature.getInstance("SHA256withRSA", LUNA), key, MESSAGE, sig));
        assertFalse(verify(Signature.getInstance("SHA256withRSA", LUNA), key, info, sig));
    }
}
