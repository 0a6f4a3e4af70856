/*
 * Unit tests for helpers that need no token. They cover hex conversion both ways and DES parity
 * fixing in LunaUtils, and the typed attribute store LunaPkcs11Attributes, whose values are kept
 * separately for each key class. Each test builds its input in place and checks the results
 * against values worked out in the test itself.
 */
package com.rallelin.luna;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallelin.luna.attributes.LunaPkcs11Attributes;

import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void hexBothWays() {
        // The three bytes cover a value with a leading zero nibble (0x0a, which must print as 0a
        // and not as a), the top value 0xff, which is negative as a Java byte, and a zero byte.
        byte[] bytes = {0x0a, (byte) 0xff, 0x00};
        assertEquals("0aff00", LunaUtils.getHexString(bytes, false));
        // With the flag set, the bytes are joined by single spaces with none at the end, so three
        // bytes give two spaces.
        assertEquals("0a ff 00", LunaUtils.getHexString(bytes, true));
        // A null array yields an empty string instead of an exception.
        assertEquals("", LunaUtils.getHexString(null, true));
        assertArrayEquals(bytes, LunaUtils.hexStringToByteArray("0aff00"));
    }

    @Test
    void desParityIsOdd() {
        // All 256 byte values are tried, so every possible input to the parity fix is covered
        // exactly once.
        byte[] key = new byte[256];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) i;
        }
        // assertSame requires the fix to work in place and return the same array it was given.
        assertSame(key, LunaUtils.FixDESParity(key));
        for (int i = 0; i < key.length; i++) {
            // Masking with 0xff turns the signed byte into 0..255 before the bits are counted. For
            // example, 0x02 has one set bit and stays as it is, while 0x03 has two and must become
            // 0x02.
            assertEquals(1, Integer.bitCount(key[i] & 0xff) % 2, "byte " + i);
            assertEquals(i & 0xfe, key[i] & 0xfe, "only the low bit may change");
        }
    }

    @Test
    void pkcs11AttributesSetGetCopyAndRefuse() {
        LunaPkcs11Attributes attributes = new LunaPkcs11Attributes();
        // The test uses 354 only with booleans, 353 only with longs and 3 only with byte arrays;
        // the refusals further down show that each number is accepted for one value type only.
        attributes.setBooleanAttribute(LunaPkcs11Attributes.SECRET, 354L, true);
        attributes.setLongAttribute(LunaPkcs11Attributes.SECRET, 353L, 32L);
        attributes.setByteArrayAttribute(LunaPkcs11Attributes.PUBLIC, 3L, new byte[] {1, 2});
        assertTrue(attributes.getBooleanAttribute(LunaPkcs11Attributes.SECRET, 354L));
        assertEquals(32L, attributes.getLongAttribute(LunaPkcs11Attributes.SECRET, 353L));
        assertArrayEquals(new byte[] {1, 2}, attributes.getByteArrayAttribute(LunaPkcs11Attributes.PUBLIC, 3L));
        // A long set for SECRET is not visible under PRIVATE, and reading an unset value throws
        // IllegalStateException instead of returning a default.
        assertFalse(attributes.isLongAttributeSet(LunaPkcs11Attributes.PRIVATE, 353L));
        assertThrows(IllegalStateException.class, () -> attributes.getLongAttribute(LunaPkcs11Attributes.PRIVATE, 353L));

        // The copy starts out equal, but its values change independently: setting the boolean to
        // false in the copy leaves the original true.
        LunaPkcs11Attributes copy = new LunaPkcs11Attributes(attributes);
        assertEquals(attributes, copy);
        copy.setBooleanAttribute(LunaPkcs11Attributes.SECRET, 354L, false);
        assertFalse(attributes.equals(copy));
        assertTrue(attributes.getBooleanAttribute(LunaPkcs11Attributes.SECRET, 354L));

        // each type list refuses the others' types, and unknown key kinds are refused
        assertThrows(IllegalArgumentException.class, () -> attributes.setBooleanAttribute(LunaPkcs11Attributes.SECRET, 353L, true));
        assertThrows(IllegalArgumentException.class, () -> attributes.setLongAttribute(LunaPkcs11Attributes.SECRET, 3L, 1L));
        assertThrows(IllegalArgumentException.class, () -> attributes.setByteArrayAttribute(LunaPkcs11Attributes.SECRET, 354L, new byte[0]));
        assertThrows(IllegalArgumentException.class, () -> attributes.setLongAttribute(9, 353L, 1L));
    }
}
