/*
 * Exercises the LUNA provider's KeyStore through the standard KeyStore API. The test stores a
 * token-generated AES key, a software AES key, a trusted certificate and an RSA private key with a
 * one-certificate chain, then reads, lists, replaces and deletes them. Sizes are compared with the
 * count taken before the first store, so entries already present don't affect the checks.
 */
package com.rallelin.luna.provider;

import static org.junit.jupiter.api.Assertions.*;

import com.rallelin.luna.LunaTest;
import com.rallelin.luna.provider.key.LunaKey;
import com.rallelin.luna.provider.key.LunaPrivateKeyRsa;

import java.io.IOException;
import java.security.Key;
import java.security.KeyPair;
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
    void keyStoreEntries() throws Exception {
        KeyPair pair = keyPair("RSA", "SunRsaSign", 1024);
        KeyGenerator kg = KeyGenerator.getInstance("AES", LUNA);
        kg.init(128);

        KeyStore ks = KeyStore.getInstance("Luna", LUNA);
        // Load takes a null stream and the password; the last line shows that a wrong password
        // makes load throw IOException.
        ks.load(null, PASSWORD.toCharArray());
        String token = "ks-token", soft = "ks-soft", cert = "ks-cert", rsa = "ks-rsa";
        // Both certificates come from the same key pair but with different name arguments, so they
        // differ and each one maps back to its own alias.
        X509Certificate trusted = selfSigned(pair, cert, "SHA256withRSA", "SunRsaSign"), chained = selfSigned(pair, rsa, "SHA256withRSA", "SunRsaSign");
        int before = ks.size();
        // Taken before any entry is stored, so the token entry's creation date can be checked to
        // lie between this moment and the moment of the check.
        Date start = new Date();

        SecretKey tokenKey = kg.generateKey();
        SecretKey softKey = new SecretKeySpec(Arrays.copyOf("software-key".getBytes(), 16), "AES");
        // Key entries are stored with a null password and read back with a null password as well.
        ks.setKeyEntry(token, tokenKey, null, null);
        ks.setKeyEntry(soft, softKey, null, null);
        ks.setCertificateEntry(cert, trusted);
        ks.setKeyEntry(rsa, pair.getPrivate(), null, new Certificate[] {chained});

        assertEquals(before + 4, ks.size());
        assertTrue(Collections.list(ks.aliases()).containsAll(List.of(token, soft, cert, rsa)));
        // the token key is now the persistent object found under its alias
        assertEquals(((LunaKey) tokenKey).GetKeyHandle(), ((LunaKey) ks.getKey(token, null)).GetKeyHandle());
        // The software key has no handle to compare, so its encoded bytes must come back
        // unchanged.
        assertArrayEquals(softKey.getEncoded(), ks.getKey(soft, null).getEncoded());
        Key rsaKey = ks.getKey(rsa, null);
        assertEquals(((RSAPublicKey) pair.getPublic()).getModulus(), ((LunaPrivateKeyRsa) rsaKey).getModulus());
        // An alias that was never stored yields null, not an exception.
        assertNull(ks.getKey("none", null));

        assertEquals(trusted, ks.getCertificate(cert));
        assertArrayEquals(new Certificate[] {chained}, ks.getCertificateChain(rsa));
        // A trusted-certificate entry has no chain, so getCertificateChain returns null.
        assertNull(ks.getCertificateChain(cert));
        assertEquals(cert, ks.getCertificateAlias(trusted));
        assertEquals(rsa, ks.getCertificateAlias(chained));

        assertTrue(ks.isKeyEntry(rsa) && ks.isKeyEntry(token) && !ks.isKeyEntry(cert));
        assertTrue(ks.isCertificateEntry(cert) && !ks.isCertificateEntry(rsa));
        assertTrue(ks.containsAlias(soft) && !ks.containsAlias("none"));
        Date made = ks.getCreationDate(token);
        assertFalse(made.before(start) || made.after(new Date()));

        // a new entry under an alias replaces the old one
        ks.setCertificateEntry(cert, chained);
        assertEquals(chained, ks.getCertificate(cert));
        // The size stays at before + 4 because the alias was reused, not added.
        assertEquals(before + 4, ks.size());

        ks.deleteEntry(rsa);
        assertFalse(ks.containsAlias(rsa));
        assertNull(ks.getCertificate(rsa));
        assertNull(ks.getKey(rsa, null));
        assertEquals(before + 3, ks.size());

        // The form of setKeyEntry that takes already protected key bytes is refused with
        // KeyStoreException.
        assertThrows(KeyStoreException.class, () -> ks.setKeyEntry(token, new byte[16], null));
        // a certificate may not replace a key entry
        assertThrows(KeyStoreException.class, () -> ks.setCertificateEntry(token, trusted));
        // After both refused calls, the alias must still hold the same token key handle.
        assertEquals(((LunaKey) tokenKey).GetKeyHandle(), ((LunaKey) ks.getKey(token, null)).GetKeyHandle());
        // the other types are the same key store under other names
        for (String type : new String[] {"LunaMP", "Luna1_3", "LunaSIM"}) {
            assertNotNull(KeyStore.getInstance(type, LUNA), type);
        }
        assertThrows(IOException.class, () -> KeyStore.getInstance("Luna", LUNA).load(null, "wrong".toCharArray()));
    }
}
