package com.rallelin.luna.X509;

import java.io.ByteArrayOutputStream;

/**
 * ASN.1 SEQUENCE of the values above.
 */
public class AsnSequence extends AsnBase {
    protected AsnBase[] mItems;

    /**
     * @param items
     *            The values of the sequence, in order. Takes ownership.
     */
    public AsnSequence(AsnBase[] items) {
        mItems = items;
        EncodeValue();
    }

    /**
     * Decodes the DER SEQUENCE that fills encodedValue[offset, offset + length). Bytes that are not
     * one, or hold other types than INTEGER and SEQUENCE, give an empty sequence.
     */
    public AsnSequence(byte[] encodedValue, int offset, int length) {
        mItems = new AsnBase[0];
        try {
            AsnBase[] decoded = DecodeItems(encodedValue, offset, length);
            if ((decoded.length == 1) && (decoded[0] instanceof AsnSequence)) {
                mItems = ((AsnSequence) decoded[0]).mItems;
            }
        } catch (IllegalArgumentException notDer) {
            // stays empty
        }
        EncodeValue();
    }

    /**
     * Used by subclasses that fill mItems themselves.
     */
    protected AsnSequence() {
    }

    public int GetSequenceSize() {
        return mItems.length;
    }

    public AsnBase GetItem(int index) {
        return mItems[index];
    }

    /**
     * Sets the content octets from the items.
     */
    protected void EncodeValue() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        for (AsnBase item : mItems) {
            out.writeBytes(item.getEncoded());
        }
        mTag = 0x30;
        mValue = out.toByteArray();
    }
}
