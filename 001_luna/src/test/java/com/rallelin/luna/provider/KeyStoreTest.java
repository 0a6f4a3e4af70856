package com.rallelin.luna.provider;

import static org.junit.jupiter.api.Assertions.*;

import com.rallelin.luna.LunaTest;
import com.rallelin.luna.provider.key.LunaKey;
import com.rallelin.luna.provider.key.LunaPrivateKeyRsa;

import java.io.IOException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class KeyStoreTest extends LunaTest {

    @Test
    void entriesOfEachKeyStoreType() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        kpg.initialize(1024);
        KeyPair pair = kpg.generateKeyPair();
        KeyGenerator kg = KeyGenerator.getInstance("AES", LUNA);
        kg.init(128);

        for (String type : new String[] {"Luna", "LunaMP", "Luna1_3", "LunaSIM"}) {
            KeyStore ks = KeyStore.getInstance(type, LUNA);
            ks.load(null, PASSWORD.toCharArray());
            String token = type + "-token", soft = type + "-soft", cert = type + "-cert", rsa = type + "-rsa";
            X509Certificate trusted = selfSigned(pair, cert, "SHA256withRSA", "SunRsaSign"), chained = selfSigned(pair, rsa, "SHA256withRSA", "SunRsaSign");
            int before = ks.size();
            Date start = new Date();

            SecretKey tokenKey = kg.generateKey();
            SecretKey softKey = new SecretKeySpec(Arrays.copyOf((type + "-software-key").getBytes(), 16), "AES");
            ks.setKeyEntry(token, tokenKey, null, null);
            ks.setKeyEntry(soft, softKey, null, null);
            ks.setCertificateEntry(cert, trusted);
            ks.setKeyEntry(rsa, pair.getPrivate(), null, new Certificate[] {chained});

            assertEquals(before + 4, ks.size(), type);
            assertTrue(Collections.list(ks.aliases()).containsAll(List.of(token, soft, cert, rsa)), type);
            // the token key is now the persistent object found under its alias
            assertEquals(((LunaKey) tokenKey).GetKeyHandle(), ((LunaKey) ks.getKey(token, null)).GetKeyHandle(), type);
            assertArrayEquals(softKey.getEncoded(), ks.getKey(soft, null).getEncoded(), type);
            Key rsaKey = ks.getKey(rsa, null);
            assertEquals(((RSAPublicKey) pair.getPublic()).getModulus(), ((LunaPrivateKeyRsa) rsaKey).getModulus(), type);
            assertNull(ks.getKey(type + "-none", null), type);

            assertEquals(trusted, ks.getCertificate(cert), type);
            assertArrayEquals(new Certificate[] {chained}, ks.getCertificateChain(rsa), type);
            assertNull(ks.getCertificateChain(cert), type);
            assertEquals(cert, ks.getCertificateAlias(trusted), type);
            assertEquals(rsa, ks.getCertificateAlias(chained), type);

            assertTrue(ks.isKeyEntry(rsa) && ks.isKeyEntry(token) && !ks.isKeyEntry(cert), type);
            assertTrue(ks.isCertificateEntry(cert) && !ks.isCertificateEntry(rsa), type);
            assertTrue(ks.containsAlias(soft) && !ks.containsAlias(type + "-none"), type);
            Date made = ks.getCreationDate(token);
            assertFalse(made.before(start) || made.after(new Date()), type);

            // a new entry under an alias replaces the old one
            ks.setCertificateEntry(cert, chained);
            assertEquals(chained, ks.getCertificate(cert), type);
            assertEquals(before + 4, ks.size(), type);

            ks.deleteEntry(rsa);
            assertFalse(ks.containsAlias(rsa), type);
            assertNull(ks.getCertificate(rsa), type);
            assertNull(ks.getKey(rsa, null), type);
            assertEquals(before + 3, ks.size(), type);

            assertThrows(KeyStoreException.class, () -> ks.setKeyEntry(token, new byte[16], null), type);
        }
        assertThrows(IOException.class, () -> KeyStore.getInstance("Luna", LUNA).load(null, "wrong".toCharArray()));
    }
}
