package com.rallelin.luna.X509;

import com.rallelin.luna.LunaException;

/**
 * ASN.1 AlgorithmIdentifier: SEQUENCE of the algorithm's OID and its parameters.
 */
public class AsnAlgorithmIdentifier extends AsnSequence {
    /**
     * The digest names GetInstance takes, with their OIDs.
     */
    private static final String[][] DIGESTS = {
            {"MD2", AsnOID.md2}, {"MD5", AsnOID.md5}, {"SHA1", AsnOID.sha1}, {"SHA224", AsnOID.sha224},
            {"SHA256", AsnOID.sha256}, {"SHA384", AsnOID.sha384}, {"SHA512", AsnOID.sha512}};

    protected String mAlgorithm;
    protected AsnOID mOID;
    protected AsnBase mParameters;

    protected AsnAlgorithmIdentifier() {
    }

    /**
     * The identifier of a digest, as DigestInfo holds it.
     *
     * @param digestName
     *            MD2, MD5, SHA1, SHA224, SHA256, SHA384 or SHA512.
     * @param parameters
     *            The parameters, AsnNull for the digests; null leaves them out. Takes ownership.
     */
    public static AsnAlgorithmIdentifier GetInstance(String digestName, AsnBase parameters) {
        for (String[] digest : DIGESTS) {
            if (digest[0].equalsIgnoreCase(digestName)) {
                AsnAlgorithmIdentifier result = new AsnAlgorithmIdentifier();
                result.mAlgorithm = digest[0];
                result.mOID = new AsnOID(digest[1]);
                result.mParameters = parameters;
                result.EncodeValue();
                return result;
            }
        }
        throw new LunaException("No algorithm identifier for " + digestName);
    }

    /**
     * Sets the items from the OID and parameters, then the content octets.
     */
    @Override
    protected void EncodeValue() {
        mItems = (mParameters == null) ? new AsnBase[] {mOID} : new AsnBase[] {mOID, mParameters};
        super.EncodeValue();
    }
}
