/*
 * Tests the LUNA provider's EC support against SunEC. Key pairs on named curves are checked
 * against SunEC's curve data and against the curve equation. The EC key factory imports software
 * keys from specs, from encodings and by translation, and ECDSA signatures made on either side
 * must verify on the other. A software P-256 key pair is made once before all tests and shared by
 * them; the last test also checks a DER signature whose r and s differ in length.
 */
package com.rallelin.luna.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallelin.luna.LunaTest;
import com.rallelin.luna.provider.key.LunaPrivateKeyECDsa;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * EC key pairs, key factory and ECDSA signatures of LunaProvider against the JDK's (SunEC).
 */
class LunaEcTest extends LunaTest {
    private static final byte[] MESSAGE = "message to sign".getBytes();
    /**
     * Set once by softwareKeys and only read afterwards, so the tests may run in any order.
     */
    private static KeyPair soft;

    @BeforeAll
    static void softwareKeys() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "SunEC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        soft = g.generateKeyPair();
    }

    @Test
    void keyPairsOnNamedCurves() throws Exception {
        // a curve by name, and one by size
        Object[][] inits = {{new ECGenParameterSpec("secp384r1"), "secp384r1"}, {521, "secp521r1"}};
        for (Object[] init : inits) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC", LUNA);
            // initialize is overloaded, so the Object is cast to the matching type before the
            // call.
            if (init[0] instanceof Integer) {
                g.initialize((Integer) init[0]);
            } else {
                g.initialize((ECGenParameterSpec) init[0]);
            }
            ECPublicKey pub = (ECPublicKey) g.generateKeyPair().getPublic();
            AlgorithmParameters curve = AlgorithmParameters.getInstance("EC", "SunEC");
            curve.init(new ECGenParameterSpec((String) init[1]));
            ECParameterSpec expected = curve.getParameterSpec(ECParameterSpec.class);
            // The curve (field, a and b) and the order must equal SunEC's for that name; the name
            // is the message if they differ.
            assertEquals(expected.getCurve(), pub.getParams().getCurve(), (String) init[1]);
            assertEquals(expected.getOrder(), pub.getParams().getOrder());
            // W lies on the curve: y^2 = x^3 + ax + b (mod p)
            EllipticCurve c = expected.getCurve();
            BigInteger p = ((ECFieldFp) c.getField()).getP(), x = pub.getW().getAffineX(), y = pub.getW().getAffineY();
            // The left side is reduced by modPow; the right side is built in full and reduced once
            // by mod.
            assertEquals(y.modPow(BigInteger.TWO, p), x.pow(3).add(c.getA().multiply(x)).add(c.getB()).mod(p));
            // Decoding the LUNA key's X.509 encoding with SunEC shows the encoding carries the
            // same point and the same curve.
            ECPublicKey jdk = (ECPublicKey) KeyFactory.getInstance("EC", "SunEC")
                    .generatePublic(new X509EncodedKeySpec(pub.getEncoded()));
            assertEquals(pub.getW(), jdk.getW());
            assertEquals(expected.getCurve(), jdk.getParams().getCurve());
        }
        assertNotNull(KeyPairGenerator.getInstance("ECDSA", LUNA));
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", LUNA);
        // A size of 255 is refused with InvalidParameterException, while an unknown curve name
        // gives InvalidAlgorithmParameterException.
        assertThrows(InvalidParameterException.class, () -> g.initialize(255));
        assertThrows(InvalidAlgorithmParameterException.class, () -> g.initialize(new ECGenParameterSpec("nocurve")));
    }

    @Test
    void keyFactoryPutsKeysOnTheToken() throws Exception {
        KeyFactory kf = KeyFactory.getInstance("EC", LUNA);
        ECPublicKey pub = (ECPublicKey) soft.getPublic();
        ECPrivateKey priv = (ECPrivateKey) soft.getPrivate();
        // There are three routes to a public key: a spec of W plus parameters, the X.509 encoding,
        // and translateKey on the SunEC key. Each result must encode to exactly SunEC's bytes and
        // give back both spec forms.
        PublicKey[] pubs = {kf.generatePublic(new ECPublicKeySpec(pub.getW(), pub.getParams())),
                kf.generatePublic(new X509EncodedKeySpec(pub.getEncoded())), (PublicKey) kf.translateKey(pub)};
        for (PublicKey k : pubs) {
            assertArrayEquals(pub.getEncoded(), k.getEncoded());
            assertEquals(pub.getW(), kf.getKeySpec(k, ECPublicKeySpec.class).getW());
            assertArrayEquals(pub.getEncoded(), kf.getKeySpec(k, X509EncodedKeySpec.class).getEncoded());
        }
        PrivateKey[] privs = {kf.generatePrivate(new ECPrivateKeySpec(priv.getS(), priv.getParams())),
                kf.generatePrivate(new PKCS8EncodedKeySpec(priv.getEncoded())), (PrivateKey) kf.translateKey(priv)};
        for (PrivateKey k : privs) {
            // Every private route must yield a LunaPrivateKeyECDsa whose signature verifies under
            // the SunEC public key, which shows the same secret was imported.
            assertTrue(k instanceof LunaPrivateKeyECDsa);
            assertTrue(verify("SHA256withECDSA", "SunEC", pub, MESSAGE, sign("SHA256withECDSA", LUNA, k, MESSAGE)));
        }
        // Translating a key that this factory already made returns the very same object.
        assertSame(pubs[0], kf.translateKey(pubs[0]));
    }

    @Test
    void signaturesAgreeWithTheJdk() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", LUNA);
        g.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair token = g.generateKeyPair();
        byte[] hash = MessageDigest.getInstance("SHA-256", "SUN").digest(MESSAGE);
        // LunaSignatureECDSA signs the hash given; the digest classes differ only in the digest's name
        String[][] algs = {{"ECDSA", "NONEwithECDSA"}, {"SHA256withECDSA", "SHA256withECDSA"}};
        for (String[] pair : algs) {
            String alg = pair[0], jdk = pair[1];
            // The NONE variant signs the bytes given, so it gets the SHA-256 hash, while the
            // digest variant gets the message and hashes it itself.
            byte[] data = jdk.startsWith("NONE") ? hash : MESSAGE;
            byte[] changed = data.clone();
            // changed differs from data in one bit, so it must not verify.
            changed[0] ^= 1;
            byte[] sig = sign(alg, LUNA, token.getPrivate(), data);
            assertTrue(verify(jdk, "SunEC", token.getPublic(), data, sig), alg);
            assertTrue(verify(alg, LUNA, token.getPublic(), data, sig), alg);
            assertFalse(verify(alg, LUNA, token.getPublic(), changed, sig), alg);
            // one object verifies twice in a row, and a new initSign drops what was updated before
            Signature again = Signature.getInstance(alg, LUNA);
            again.initVerify(token.getPublic());
            again.update(changed);
            // The failed verify resets the object, so only the bytes of data, updated afterwards,
            // are checked by the second verify, which passes.
            assertFalse(again.verify(sig), alg);
            again.update(data);
            assertTrue(again.verify(sig), alg);
            again.initSign(token.getPrivate());
            again.update(changed);
            // The second initSign discards the changed bytes, so the signature covers data only,
            // as SunEC then confirms.
            again.initSign(token.getPrivate());
            again.update(data);
            assertTrue(verify(jdk, "SunEC", token.getPublic(), data, again.sign()), alg);
            // software keys: the JDK's DER and r||s signatures verified here, and ours there
            assertTrue(verify(alg, LUNA, soft.getPublic(), data, sign(jdk, "SunEC", soft.getPrivate(), data)), alg);
            // Appending inP1363Format to the SunEC name gives the fixed-length r||s form, which
            // the LUNA verifier must also accept.
            byte[] rs = sign(jdk + "inP1363Format", "SunEC", soft.getPrivate(), data);
            assertTrue(verify(alg, LUNA, soft.getPublic(), data, rs), alg);
            assertTrue(verify(jdk, "SunEC", soft.getPublic(), data, sign(alg, LUNA, soft.getPrivate(), data)), alg);
        }
        // on P-521 about one signature in 512 has an r and an s whose lengths differ by two bytes or more
        KeyPair p521 = keyPair("EC", "SunEC", 521);
        // Signs until such a pair turns up; the assertion stops the loop after 10000 tries.
        for (int i = 0; ; i++) {
            assertTrue(i < 10000);
            byte[] der = sign("SHA256withECDSA", "SunEC", p521.getPrivate(), MESSAGE);
            ASN1Sequence rs = ASN1Sequence.getInstance(der);
            int rBits = ASN1Integer.getInstance(rs.getObjectAt(0)).getValue().bitLength();
            int sBits = ASN1Integer.getInstance(rs.getObjectAt(1)).getValue().bitLength();
            // (bits + 7) / 8 is the length in bytes: 521 bits give 66 bytes and 512 bits give 64,
            // a difference of 2, which takes this branch.
            if (Math.abs((rBits + 7) / 8 - (sBits + 7) / 8) > 1) {
                assertTrue(verify("SHA256withECDSA", LUNA, p521.getPublic(), MESSAGE, der));
                break;
            }
        }
        // For these names only the lookup is checked, not signing.
        for (String name : new String[] {"NONEwithECDSA", "SHA1withECDSA", "1.2.840.10045.2.1", "SHA224withECDSA",
                "SHA384withECDSA", "SHA512withECDSA"}) {
            assertNotNull(Signature.getInstance(name, LUNA), name);
        }
    }
}
