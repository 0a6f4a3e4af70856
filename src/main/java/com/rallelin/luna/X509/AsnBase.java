package com.rallelin.luna.X509;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An ASN.1 value, held as its tag and content octets and encoded in DER with definite lengths.
 */
public abstract class AsnBase {
    /**
     * The one-byte tag: 0x02 INTEGER, 0x04 OCTET STRING, 0x05 NULL, 0x06 OBJECT IDENTIFIER,
     * 0x30 SEQUENCE.
     */
    protected int mTag;

    /**
     * The content octets, without tag and length.
     */
    protected byte[] mValue;

    /**
     * @return The DER encoding: tag, length, content.
     */
    public byte[] getEncoded() {
        byte[] length = EncodeLength(mValue.length);
        byte[] encoded = new byte[1 + length.length + mValue.length];

        encoded[0] = (byte) mTag;
        System.arraycopy(length, 0, encoded, 1, length.length);
        System.arraycopy(mValue, 0, encoded, 1 + length.length, mValue.length);
        return encoded;
    }

    /**
     * Short form below 128, else 0x80 plus the count of big-endian length bytes that follow.
     */
    private static byte[] EncodeLength(int length) {
        if (length < 128) {
            return new byte[] {(byte) length};
        }

        int count = (length > 0xFFFFFF) ? 4 : (length > 0xFFFF) ? 3 : (length > 0xFF) ? 2 : 1;
        byte[] result = new byte[1 + count];

        result[0] = (byte) (0x80 | count);
        for (int i = count; i > 0; i--) {
            result[i] = (byte) length;
            length >>>= 8;
        }
        return result;
    }

    /**
     * Reads the tag and length of the value at offset, which must end by end.
     *
     * @return {tag, offset of the content, length of the content}
     * @throws IllegalArgumentException
     *             when the bytes are not a DER header of a value that fits.
     */
    static int[] DecodeHeader(byte[] encoded, int offset, int end) {
        if (end - offset < 2) {
            throw new IllegalArgumentException("ASN.1 value truncated");
        }

        int tag = encoded[offset] & 0xFF;
        int length = encoded[offset + 1] & 0xFF;
        int pos = offset + 2;

        // 0x80 alone is an indefinite length, which DER does not allow.
        if ((length > 0x80) && (length <= 0x84)) {
            int count = length & 0x7F;
            if (end - pos < count) {
                throw new IllegalArgumentException("ASN.1 length truncated");
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | (encoded[pos++] & 0xFF);
            }
        } else if (length >= 0x80) {
            throw new IllegalArgumentException("Unsupported ASN.1 length");
        }

        if ((length < 0) || (length > end - pos)) {
            throw new IllegalArgumentException("ASN.1 value longer than its buffer");
        }
        return new int[] {tag, pos, length};
    }

    /**
     * Decodes the values that fill encoded[offset, offset + length) exactly.
     *
     * @throws IllegalArgumentException
     *             when the bytes are not INTEGERs and SEQUENCEs.
     */
    static AsnBase[] DecodeItems(byte[] encoded, int offset, int length) {
        List<AsnBase> items = new ArrayList<AsnBase>();
        int end = offset + length;

        while (offset < end) {
            int[] header = DecodeHeader(encoded, offset, end);
            byte[] value = Arrays.copyOfRange(encoded, header[1], header[1] + header[2]);

            switch (header[0]) {
                case 0x02:
                    if (value.length == 0) {
                        throw new IllegalArgumentException("Empty ASN.1 INTEGER");
                    }
                    items.add(new AsnInteger(new BigInteger(value)));
                    break;
                case 0x30:
                    items.add(new AsnSequence(DecodeItems(value, 0, value.length)));
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported ASN.1 tag " + header[0]);
            }
            offset = header[1] + header[2];
        }
        return items.toArray(new AsnBase[0]);
    }
}
