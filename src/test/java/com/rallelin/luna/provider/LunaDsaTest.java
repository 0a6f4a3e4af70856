/*
 * Compares the LUNA provider's DSA support with the JDK's SUN provider. Generated domain
 * parameters are checked with number theory, generated public keys are decoded by the JDK's key
 * factory, and signatures made on either side must verify on the other. One test also stores a
 * token key pair in the Luna key store and signs with the key read back, deleting the entry in a
 * finally block.
 */
package com.rallelin.luna.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallelin.luna.LunaTest;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.Test;


/**
 * DSA parameters, key pairs and signatures of LunaProvider against the JDK's.
 */
class LunaDsaTest extends LunaTest {
    private static final byte[] MESSAGE = "message to sign".getBytes();

    @Test
    void generatedParametersAreValidDomainParameters() throws Exception {
        AlgorithmParameterGenerator gen = AlgorithmParameterGenerator.getInstance("DSA", LUNA);
        gen.init(1024);
        DSAParameterSpec spec = gen.generateParameters().getParameterSpec(DSAParameterSpec.class);
        BigInteger p = spec.getP(), q = spec.getQ(), g = spec.getG();
        assertEquals(1024, p.bitLength());
        // p and q must be probable primes and q must divide p - 1; certainty 50 keeps the chance
        // that a composite passes below 2^-50.
        assertTrue(p.isProbablePrime(50) && q.isProbablePrime(50));
        assertEquals(BigInteger.ZERO, p.subtract(BigInteger.ONE).mod(q));
        // g generates the subgroup of order q: it is greater than 1, and g^q mod p equals 1.
        assertTrue(g.compareTo(BigInteger.ONE) > 0 && g.modPow(q, p).equals(BigInteger.ONE));
    }

    @Test
    void keyPairsOnTheTokenAndInTheKeyStore() throws Exception {
        DSAPublicKey pub = (DSAPublicKey) keyPair("DSA", LUNA, 1024).getPublic();
        // A plain DSAParameterSpec is rebuilt from the key's p, q and g and used to initialise the
        // second generator.
        DSAParameterSpec spec = new DSAParameterSpec(pub.getParams().getP(), pub.getParams().getQ(),
                pub.getParams().getG());
        assertEquals(1024, spec.getP().bitLength());
        // The public value y = g^x mod p must lie in the same subgroup of order q, so y^q mod p
        // has to equal 1.
        assertTrue(pub.getY().compareTo(BigInteger.ONE) > 0
                && pub.getY().modPow(spec.getQ(), spec.getP()).equals(BigInteger.ONE));
        // Decoding the X.509 encoding with the SUN factory shows the encoding is one the JDK
        // reads, and y and g must survive the round trip.
        DSAPublicKey jdk = (DSAPublicKey) KeyFactory.getInstance("DSA", "SUN")
                .generatePublic(new X509EncodedKeySpec(pub.getEncoded()));
        assertEquals(pub.getY(), jdk.getY());
        assertEquals(spec.getG(), jdk.getParams().getG());

        KeyPairGenerator g = KeyPairGenerator.getInstance("DSA", LUNA);
        g.initialize(spec);
        KeyPair pair = g.generateKeyPair();
        DSAPublicKey pub2 = (DSAPublicKey) pair.getPublic();
        assertEquals(spec.getP(), pub2.getParams().getP());
        assertEquals(spec.getQ(), pub2.getParams().getQ());
        assertEquals(spec.getG(), pub2.getParams().getG());
        // A spec whose g is null is refused with InvalidAlgorithmParameterException.
        assertThrows(InvalidAlgorithmParameterException.class,
                () -> g.initialize(new DSAParameterSpec(spec.getP(), spec.getQ(), null)));

        Certificate cert = selfSigned(pair, "dsa key", "SHA1withDSA", LUNA);

        KeyStore ks = KeyStore.getInstance("Luna", LUNA);
        ks.load(null, PASSWORD.toCharArray());
        // The entry is deleted in finally, so a failed assertion does not leave the alias on the
        // token.
        ks.setKeyEntry("dsa-test-key", pair.getPrivate(), null, new Certificate[] {cert});
        try {
            assertTrue(ks.isKeyEntry("dsa-test-key"));
            PrivateKey kept = (PrivateKey) ks.getKey("dsa-test-key", null);
            byte[] sig = sign("SHA1withDSA", LUNA, kept, MESSAGE);
            // The public key is taken from the stored certificate, which also shows the chain was
            // kept together with the key.
            assertTrue(verify("SHA1withDSA", "SUN", ks.getCertificate("dsa-test-key").getPublicKey(), MESSAGE, sig));
        } finally {
            ks.deleteEntry("dsa-test-key");
        }
    }

    /** RawDSA signs the hash given; SHA1withDSA, the same class with another mechanism, signs in the key store test. */
    @Test
    void signaturesAgreeWithTheJdk() throws Exception {
        KeyPair token = keyPair("DSA", LUNA, 1024);
        KeyPair soft = keyPair("DSA", "SUN", 1024);
        // RawDSA and NONEwithDSA take the 20-byte SHA-1 digest as their data, so both providers
        // sign the same input.
        byte[] hash = MessageDigest.getInstance("SHA-1", "SUN").digest(MESSAGE);
        byte[] changed = hash.clone();
        // Flipping the low bit of the first byte gives a hash that must fail verification.
        changed[0] ^= 1;
        byte[] sig = sign("RawDSA", LUNA, token.getPrivate(), hash);
        assertTrue(verify("NONEwithDSA", "SUN", token.getPublic(), hash, sig));
        assertTrue(verify("RawDSA", LUNA, token.getPublic(), hash, sig));
        assertFalse(verify("RawDSA", LUNA, token.getPublic(), changed, sig));
        // software keys: the JDK's signature verified here, and ours there
        assertTrue(verify("RawDSA", LUNA, soft.getPublic(), hash, sign("NONEwithDSA", "SUN", soft.getPrivate(), hash)));
        assertTrue(verify("NONEwithDSA", "SUN", soft.getPublic(), hash, sign("RawDSA", LUNA, soft.getPrivate(), hash)));
        // an RSA key, although an X509Key, is no DSA key
        PublicKey rsaKey = keyPair("RSA", "SunRsaSign", 1024).getPublic();
        // A public key of another algorithm is refused when the signature is initialised, with
        // InvalidKeyException.
        assertThrows(InvalidKeyException.class, () -> Signature.getInstance("RawDSA", LUNA).initVerify(rsaKey));
        for (String alias : new String[] {"DSA", "NONEwithDSA"}) {
            assertNotNull(Signature.getInstance(alias, LUNA), alias);
        }
    }
}
