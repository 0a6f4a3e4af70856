package com.rallelin.luna.X509;

import java.io.ByteArrayOutputStream;

/**
 * ASN.1 OBJECT IDENTIFIER, with the OIDs of the digests that DigestInfo names.
 */
public class AsnOID extends AsnBase {
    public static final String md2 = "1.2.840.113549.2.2";
    public static final String md5 = "1.2.840.113549.2.5";
    public static final String sha1 = "1.3.14.3.2.26";
    public static final String sha224 = "2.16.840.1.101.3.4.2.4";
    public static final String sha256 = "2.16.840.1.101.3.4.2.1";
    public static final String sha384 = "2.16.840.1.101.3.4.2.2";
    public static final String sha512 = "2.16.840.1.101.3.4.2.3";

    /**
     * @param oid
     *            The dotted form, e.g. "1.3.14.3.2.26".
     */
    public AsnOID(String oid) {
        String[] arcs = oid.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // The first two arcs share one number, 40 * first + second; each number is written in
        // base 128, high bit set on every byte but the last.
        for (int i = 1; i < arcs.length; i++) {
            long arc = Long.parseLong(arcs[i]) + ((i == 1) ? 40 * Long.parseLong(arcs[0]) : 0);
            for (int shift = (63 - Long.numberOfLeadingZeros(arc | 1)) / 7 * 7; shift > 0; shift -= 7) {
                out.write((int) ((arc >>> shift) & 0x7F) | 0x80);
            }
            out.write((int) (arc & 0x7F));
        }

        mTag = 0x06;
        mValue = out.toByteArray();
    }
}
