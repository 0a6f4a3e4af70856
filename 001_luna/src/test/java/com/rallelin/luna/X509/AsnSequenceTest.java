package com.rallelin.luna.X509;

import static org.junit.jupiter.api.Assertions.*;

import com.rallelin.luna.LunaTest;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;

class AsnSequenceTest extends LunaTest {
    private static final byte[] DATA = "The DigestInfo of this text".getBytes();

    @Test
    void digestInfoEqualsTheJdks() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        kpg.initialize(1024);
        KeyPair pair = kpg.generateKeyPair();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPublic());

        String[][] digests = {{"MD2", "MD2"}, {"MD5", "MD5"}, {"SHA1", "SHA-1"}, {"SHA224", "SHA-224"},
                {"SHA256", "SHA-256"}, {"SHA384", "SHA-384"}, {"SHA512", "SHA-512"}};
        for (String[] digest : digests) {
            Signature jdk = Signature.getInstance(digest[0] + "withRSA", "SunRsaSign");
            jdk.initSign(pair.getPrivate());
            jdk.update(DATA);
            // the JDK's signature opened with the public key is its DigestInfo
            byte[] jdkDigestInfo = rsa.doFinal(jdk.sign());
            byte[] digestInfo = new AsnSequence(new AsnBase[] {
                    AsnAlgorithmIdentifier.GetInstance(digest[0], new AsnNull()),
                    AsnOctetString.ConstructOctetString(MessageDigest.getInstance(digest[1], "SUN").digest(DATA))
            }).getEncoded();
            assertArrayEquals(jdkDigestInfo, digestInfo, digest[0]);
        }
    }

    @Test
    void decodesDerSequencesOnly() throws Exception {
        // a P-521 ECDSA signature is longer than 127 bytes, so its length takes the long form
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", "SunEC");
        kpg.initialize(new ECGenParameterSpec("secp521r1"));
        Signature ecdsa = Signature.getInstance("SHA256withECDSA", "SunEC");
        ecdsa.initSign(kpg.generateKeyPair().getPrivate());
        ecdsa.update(DATA);
        byte[] der = ecdsa.sign();
        byte[] buffer = new byte[der.length + 3];
        System.arraycopy(der, 0, buffer, 2, der.length);

        AsnSequence rs = new AsnSequence(buffer, 2, der.length);
        assertEquals(2, rs.GetSequenceSize());
        assertArrayEquals(der, new AsnSequence(new AsnBase[] {
                new AsnInteger(((AsnInteger) rs.GetItem(0)).GetBigIntegerValue()),
                new AsnInteger(((AsnInteger) rs.GetItem(1)).GetBigIntegerValue())}).getEncoded());

        // raw r||s, a SEQUENCE whose length runs past the bytes, and one with bytes after it
        byte[] raw = Arrays.copyOf(DATA, 16);
        byte[] longer = der.clone();
        longer[2]++;
        for (byte[] notDer : new byte[][] {raw, longer, Arrays.copyOf(der, der.length + 1)}) {
            assertEquals(0, new AsnSequence(notDer, 0, notDer.length).GetSequenceSize());
        }
    }
}
