/*
 * Tests token objects through AES secret keys from LunaProvider. It covers making a session key
 * persistent under an alias, renaming it, finding it by alias or by fingerprint, reading and
 * writing attributes, and destroying it. It also covers the failures for unknown, null and
 * duplicate aliases and for an object never tied to the token. Each test that completes destroys
 * the objects it made persistent.
 */
package com.rallelin.luna;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallelin.luna.provider.key.LunaSecretKey;

import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.util.Date;

import javax.crypto.KeyGenerator;

import org.junit.jupiter.api.Test;

class TokenObjectTest extends LunaTest {

    /**
     * The cast gives access to the token object methods the tests use.
     */
    private static LunaSecretKey newKey() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES", LUNA);
        generator.init(128);
        return (LunaSecretKey) generator.generateKey();
    }

    @Test
    void persistLocateAndDestroy() throws Exception {
        // The flag is on only around key creation and is reset in finally, so later keys stay
        // non-extractable; this key needs it for getEncoded below.
        LunaSlotManager.getInstance().setSecretKeysExtractable(true);
        LunaSecretKey key;
        try {
            key = newKey();
        } finally {
            LunaSlotManager.getInstance().setSecretKeysExtractable(false);
        }
        assertFalse(key.IsObjectPersistent());
        assertNull(key.GetDateMadePersistent());
        int sessionHandle = key.GetHandle();

        long before = System.currentTimeMillis();
        key.MakePersistent("token-object-1");
        assertTrue(key.IsObjectPersistent());
        // Persisting yields a new handle, so the handle read before the call no longer refers to
        // the key.
        assertTrue(key.GetHandle() != sessionHandle);
        assertEquals("token-object-1", key.GetAlias());
        Date made = key.GetDateMadePersistent();
        assertTrue(made.getTime() >= before && made.getTime() <= System.currentTimeMillis());
        assertEquals(key.GetHandle(), LunaTokenObject.LocateObjectByAlias("token-object-1").GetHandle());
        assertEquals(key.GetHandle(), LunaTokenObject.LocateKeyByAlias("token-object-1").GetHandle());

        // a new alias replaces the old one on the same object
        key.MakePersistent("token-object-2");
        assertEquals("token-object-2", key.GetAlias());
        assertThrows(KeyStoreException.class, () -> LunaTokenObject.LocateObjectByAlias("token-object-1"));

        byte[] fingerprint = key.GetFingerprint();
        // The fingerprint is checked against a SHA-1 of the encoded key computed by the SUN
        // provider.
        assertArrayEquals(MessageDigest.getInstance("SHA-1", "SUN").digest(key.getEncoded()), fingerprint);
        assertEquals(key.GetHandle(), LunaTokenObject.LocateObjectByFingerprint(fingerprint).GetHandle());
        assertArrayEquals(new long[] {4L, 31L}, key.GetClassAndType());

        key.DestroyObject();
        assertThrows(KeyStoreException.class, () -> LunaTokenObject.LocateObjectByAlias("token-object-2"));
        assertThrows(KeyStoreException.class, () -> LunaTokenObject.LocateObjectByFingerprint(fingerprint));
    }

    @Test
    void attributes() throws Exception {
        // Made without the extractable flag, unlike the key in persistLocateAndDestroy, and
        // reading attribute 17 is refused.
        LunaSecretKey key = newKey();
        assertEquals(16L, key.GetSmallAttribute(353L));
        assertFalse(key.GetBooleanAttribute(354L));
        // the token keeps the value of a sensitive key
        LunaCryptokiException e = assertThrows(LunaCryptokiException.class, () -> key.GetLargeAttribute(17L));
        assertEquals(0x11, e.GetCKRValue());

        key.MakePersistent("attribute-key");
        // Writing attribute 3 changes what GetAlias returns, so the alias is read from that
        // attribute.
        key.SetLargeAttribute(3L, "relabelled".getBytes());
        assertEquals("relabelled", key.GetAlias());
        key.SetBooleanAttribute(2L, true);
        assertTrue(key.GetBooleanAttribute(2L));
        key.SetSmallAttribute(0x80000100L, 7L);
        assertEquals(7L, key.GetSmallAttribute(0x80000100L));
        key.DestroyObject();
    }

    @Test
    void aliasNotFoundHeldTwiceOrNull() throws Exception {
        assertThrows(KeyStoreException.class, () -> LunaTokenObject.LocateObjectByAlias("no-such-alias"));
        // A null alias fails with LunaException, not with the KeyStoreException of an unknown
        // alias.
        assertThrows(LunaException.class, () -> LunaTokenObject.LocateKeyByAlias(null));

        LunaSecretKey first = newKey();
        LunaSecretKey second = newKey();
        first.MakePersistent("twice");
        second.MakePersistent("twice");
        // With two objects under one alias, LocateKeyByAlias refuses to pick one, and the message
        // starts with "Duplicate".
        KeyStoreException e = assertThrows(KeyStoreException.class, () -> LunaTokenObject.LocateKeyByAlias("twice"));
        assertTrue(e.getMessage().startsWith("Duplicate"));
        first.DestroyObject();
        // Once one holder is destroyed the alias is unique again and resolves to the remaining
        // key.
        assertEquals(second.GetHandle(), LunaTokenObject.LocateKeyByAlias("twice").GetHandle());
        second.DestroyObject();
    }

    @Test
    void uninitializedObjectIsRefused() {
        // Built with the no-argument constructor, so no token object stands behind it.
        LunaTokenObject object = new LunaTokenObject();
        assertFalse(object.IsObjectPersistent());
        assertThrows(LunaException.class, object::GetAlias);
        assertThrows(LunaException.class, () -> object.MakePersistent("x"));
    }
}
