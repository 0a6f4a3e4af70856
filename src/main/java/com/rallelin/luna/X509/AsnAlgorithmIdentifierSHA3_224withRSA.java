package com.rallelin.luna.X509;

/**
 * ASN.1 AlgorithmIdentifier which uses SHA3-224 to sign with RSA.
 */
public class AsnAlgorithmIdentifierSHA3_224withRSA extends AsnAlgorithmIdentifier {
    /**
     * Set only by the parameters constructor in this class.
     */
    private static final String mSubclassAlgorithm = "SHA3-224withRSA";

    /**
     * Leaves algorithm, OID and parameters null and runs no encoding, unlike the parameters
     * constructor.
     */
    public AsnAlgorithmIdentifierSHA3_224withRSA() {
        mAlgorithm = null;
        mOID = null;
        mParameters = null;
    }

    /**
     * Construct an Algorithm Identifier.
     * 
     * @param parameters
     *            The parameters for the specified algorithm. Takes ownership.
     */
    public AsnAlgorithmIdentifierSHA3_224withRSA(AsnBase parameters) {
        /* Fill in the algorithm. */
        mAlgorithm = mSubclassAlgorithm;

        /* Set the OID. */
        mOID = new AsnOID(AsnOID.sha3_224WithRSAEncryption);

        /* Set the parameters. */
        mParameters = parameters;

        /* Re-encode the value to store the new info. */
        EncodeValue();
    }

    /**
     * Creates an Algorithm Identifier object from the given DER-encoded Algorithm Identifier.
     * 
     * @param encodedValue
     *            The DER-encoded Algorithm Identifier.
     * @param offset
     *            The offset in the given byte array to start decoding.
     * @param expectedLength
     *            The expected length of the Algorithm Identifier. Must match the length encoded in the Algorithm Identifier.
     */
    public AsnAlgorithmIdentifierSHA3_224withRSA(byte encodedValue[], int offset, int expectedLength) {
        super(encodedValue, offset, expectedLength);
    }

    /**
     * Creates an Algorithm Identifier object from the given DER-encoded Algorithm Identifier.
     * 
     * @param encodedValue
     *            The DER-encoded Algorithm Identifier.
     */
    public AsnAlgorithmIdentifierSHA3_224withRSA(byte encodedValue[]) {
        // Uses the whole array length as the expected length, so the array must hold this one
        // encoding with nothing after it.
        super(encodedValue, 0, encodedValue.length);
    }

    /**
     * @return A fixed description naming this class.
     */
    @Override
    public String toString() {
        // Fixed text; it does not reflect the OID or parameters actually held.
        return "AsnAlgorithmIdentifierSHA3_224withRSA()";
    }

    /**
     * Base decoding must run first, since it fills mOID and mParameters, which the checks below
     * read. Absent parameters also fail, because instanceof is false for null.
     */
    @Override
    protected void DecodeValue(byte encodedValue[], AsnBase parameters) {
        /* Perform basic validation. */
        super.DecodeValue(encodedValue, parameters);

        /* Algorithm has to be the correct OID. */
        if (!mOID.Equals(AsnOID.sha3_224WithRSAEncryption)) throw new AsnDecodingException("Wrong OID for an SHA3-224withRSA algorithm identifier");

        /* If the algorithm expects Nulls as parameters, then ensure we have them. */
        if (!(mParameters instanceof AsnNull)) throw new AsnDecodingException("SHA3-224withRSA AlgorithmIdentifier sequence has wrong parameters");
    }
}
