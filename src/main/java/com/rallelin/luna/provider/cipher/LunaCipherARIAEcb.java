package com.rallelin.luna.provider.cipher;

/**
 * ECB uses no IV, so every init path refuses parameters and keeps mAlgParams null.
 */
public class LunaCipherARIAEcb extends LunaCipher{

    /**
     * Constructs an LunaCipherARIAEcb using ECB without padding.
     */
    public LunaCipherARIAEcb()
    {
        // No padding and no IV. The 16 is the ARIA block size.
        super(1377L, "ECB", "NoPadding", 16, false);
    }

    /**
     * Initialize this cipher with a key, random source and algorithm parameter
     * spec
     *
     * @param opmode
     *            the operation mode of this cipher (ENCRYPT/DECRYPT)
     * @param key
     *            the key of the cipher
     * @param params
     *            the algorithm parameter spec
     * @param sr
     *            the random source of the cipher
     * @throws InvalidKeyException
     *             if key is invalid
     * @throws InvalidAlgorithmParameterException
     *             if params is not null
     * @throws ProviderException
     *             if internal error occurs
     */
    @Override
    protected void engineInit(int opmode, java.security.Key key, java.security.spec.AlgorithmParameterSpec params, java.security.SecureRandom sr)
            throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException, java.security.ProviderException
    {
        // Any spec is rejected, an IvParameterSpec included, because ECB has nothing to use it
        // for.
        if (params != null) {
            throw new java.security.InvalidAlgorithmParameterException(
                "LunaCipherARIAEcb.ECB mode doesn't use params.");
        } else {
            // Parameters left from an earlier init are cleared, so none reach the parent.
            mAlgParams = null;
        }
        engineInit(opmode, key, sr);
    }

    /**
     * Initializes this cipher with a key and a set of algorithm parameters.
     *
     * @param opmode
     *            the operation mode of this cipher (ENCRYPT/DECRYPT)
     * @param key
     *            the key of the cipher
     * @param params
     *            the cipher parameters to be used for initialization
     * @param sr
     *            the source of the randomness
     * @exception InvalidKeyException
     *                if the key is invalid
     * @exception InvalidAlgorithmParameterException
     *                when params is not null
     * @exception ProviderException
     *                when internal error occurs
     */
    @Override
    protected void engineInit(int opmode, java.security.Key key, java.security.AlgorithmParameters params, java.security.SecureRandom sr)
            throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException, java.security.ProviderException
    {
        // Same rule as the spec overload: any parameters object is refused.
        if (params != null) {
            throw new java.security.InvalidAlgorithmParameterException(
                "LunaCipherARIAEcb.ECB mode doesn't use params.");
        } else {
            mAlgParams = null;
        }
        engineInit(opmode, key, sr);
    }

    /**
     * Initializes this cipher with a key; ECB mode uses no IV.
     *
     * @param opmode
     *            either ENCRYPT_MODE or DECRYPT_MODE
     * @param key
     *            the key for the operation
     * @param sr
     *            the random source
     */
    @Override
    protected void engineInit(int opmode, java.security.Key key, java.security.SecureRandom sr)
            throws java.security.InvalidKeyException, java.security.ProviderException
    {
        // No IV is generated for any opmode, so decryption needs no parameters here.
        super.engineInit(opmode, key, sr);
    }

}
