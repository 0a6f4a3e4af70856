/*
 * Tests logging in and out of the token through LunaSlotManager. The default slot reads 1 while
 * logged in and -1 after logout. A key store load logs in, a wrong password leaves the token
 * logged out, and key operations fail once logged out.
 */
package com.rallelin.luna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LoginTest extends LunaTest {
    private final LunaSlotManager slotManager = LunaSlotManager.getInstance();

    /**
     * Runs after every test, failed ones included, so the next test starts logged in despite the
     * logouts these tests do.
     */
    @AfterEach
    void loginAgain() {
        slotManager.login(PASSWORD);
    }

    @Test
    void loginAndLogout() {
        slotManager.logout();
        assertEquals(-1, slotManager.getDefaultSlot());
        slotManager.login(PASSWORD);
        assertEquals(1, slotManager.getDefaultSlot());
        slotManager.logout();
        // Logging in with an explicit role gives the same slot as the password-only form.
        slotManager.login(UserRole.CRYPTO_USER, PASSWORD);
        assertEquals(1, slotManager.getDefaultSlot());
    }

    @Test
    void keyStoreLoadLogsIn() throws Exception {
        slotManager.logout();
        KeyStore.getInstance("Luna", LUNA).load(null, PASSWORD.toCharArray());
        assertEquals(1, slotManager.getDefaultSlot());
    }

    @Test
    void wrongPasswordFailsWithItsCode() {
        slotManager.logout();
        LunaCryptokiException e = assertThrows(LunaCryptokiException.class, () -> slotManager.login("not-" + PASSWORD));
        assertEquals(0xA0, e.GetCKRValue());
        assertEquals(-1, slotManager.getDefaultSlot());
    }

    @Test
    void useBeforeLoginFails() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES", LUNA);
        generator.init(128);
        // The generator is set up and a key made while still logged in, so only the logout
        // explains the failures below.
        SecretKey key = generator.generateKey();
        slotManager.logout();

        assertThrows(LunaException.class, generator::generateKey);
        assertThrows(KeyStoreException.class, () -> LunaTokenObject.LocateObjectByAlias("any"));
        // a key made before the logout is refused by the token
        LunaCryptokiException e = assertThrows(LunaCryptokiException.class, key::getEncoded);
        assertEquals(0x101, e.GetCKRValue());
    }
}
