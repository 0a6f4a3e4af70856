/*
 * Checks that AsnSequence parses a DER SEQUENCE found at an offset inside a larger buffer, and
 * that its two AsnInteger items re-encode to exactly the original bytes. It also checks that input
 * which is not exactly one well-formed SEQUENCE decodes to zero items instead of failing.
 */
package com.rallelin.luna.X509;

import static org.junit.jupiter.api.Assertions.*;

import com.rallelin.luna.LunaTest;

import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class AsnSequenceTest extends LunaTest {
    private static final byte[] DATA = "some text to sign".getBytes();

    @Test
    void decodesDerSequencesOnly() throws Exception {
        // a P-521 ECDSA signature is longer than 127 bytes, so its length takes the long form
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", "SunEC");
        kpg.initialize(new ECGenParameterSpec("secp521r1"));
        Signature ecdsa = Signature.getInstance("SHA256withECDSA", "SunEC");
        ecdsa.initSign(kpg.generateKeyPair().getPrivate());
        ecdsa.update(DATA);
        byte[] der = ecdsa.sign();
        // The signature is copied in at offset 2 with one spare byte after it, so parsing has to
        // honour the given offset and length and not the array bounds.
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
        // Byte 2 is the length byte that follows the long-form marker, so raising it makes the
        // stated length run past the bytes present.
        longer[2]++;
        for (byte[] notDer : new byte[][] {raw, longer, Arrays.copyOf(der, der.length + 1)}) {
            // Each malformed case must give a size of 0 rather than throw.
            assertEquals(0, new AsnSequence(notDer, 0, notDer.length).GetSequenceSize());
        }
    }
}
