package com.rallelin.luna.provider.cipher;

import com.rallelin.luna.LunaException;

import javax.crypto.Cipher;

/**
 * Triple-DES in CBC mode with an 8-byte block. Its default IV is 8 random bytes, not the 16 used
 * by the AES and ARIA classes.
 */
public class LunaCipherDES3Cbc extends LunaCipher {

	    /**
     * Constructs an LunaCipherDES3Cbc for the specified mechanism, mode, padding, blocksize and mustbeSinglepart flag.
     *
     * @param mechanismNumber
     *            the number requested by this cipher
     * @param mode
     *            the <i>mode</i> to use
     * @param padding
     *            the <i>padding</i> type to use
     * @param blocksize
     *            the blocksize to use
     */
    protected LunaCipherDES3Cbc(long mechanismNumber, String mode, String padding, int blocksize, boolean mustbeSinglepart) {
        // Lets padded subclasses pick mechanism and padding while keeping the IV handling below.
        super(mechanismNumber, mode, padding, blocksize, mustbeSinglepart);
    }

    /**
     * Default constructor for <code>LunaCipherDES3Cbc</code>.
     */
    public LunaCipherDES3Cbc()
    {
        // Unpadded CBC. The 8 is the DES block size and also the default IV length.
        super(307L, "CBC", "NoPadding", 8, false);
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
     *             if the algorithm parameter is invalid
     * @throws ProviderException
     *             if internal error occurs
     */
    @Override
    protected void engineInit(int opmode, java.security.Key key, java.security.spec.AlgorithmParameterSpec params, java.security.SecureRandom sr)
            throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException, java.security.ProviderException
    {
        if (params != null) {
            try {
                // Fetching the parameter object and initializing it are caught apart. A missing
                // provider or algorithm becomes LunaException, and a rejected spec becomes
                // InvalidAlgorithmParameterException.
                mAlgParams = java.security.AlgorithmParameters.getInstance(
                						 "IV", "LunaProvider");
             } catch (java.security.NoSuchAlgorithmException nsae) {
                 throw new LunaException("LunaCipherDES3Cbc.Caught "
                         + "NoSuchAlgorithmException: " + nsae.getMessage());
             } catch (java.security.NoSuchProviderException nspe) {
                 throw new LunaException("LunaCipherDES3Cbc.Caught "
                         + "NoSuchProviderException: " + nspe.toString());
            }
            try {
                mAlgParams.init(params);
            } catch (java.security.spec.InvalidParameterSpecException ipse) {
                throw new java.security.InvalidAlgorithmParameterException("LunaCipherDES3Cbc.Bad paramSpec."
                        + ipse.getMessage());
            }
        } else {
            // Parameters left from an earlier init are cleared. Encryption then gets a fresh IV,
            // and every other mode throws.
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
     *                when params do not hold an IvParameterSpec
     * @exception ProviderException
     *                when internal error occurs
     */
    @Override
    protected void engineInit(int opmode, java.security.Key key, 
    		java.security.AlgorithmParameters params, java.security.SecureRandom sr)
            throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException, java.security.ProviderException
    {
        if (params != null) {
            try {
                // This call only checks that the parameters yield an IvParameterSpec. The result
                // is discarded, and the original object is kept.
                params.getParameterSpec(javax.crypto.spec.IvParameterSpec.class);
            } catch (java.security.spec.InvalidParameterSpecException ipse) {
                throw new java.security.InvalidAlgorithmParameterException("LunaCipherDES3Cbc.Bad params."
                        + ipse.getMessage());
            }
        }
        // A null params is stored as null, so the default-IV rules below apply.
        mAlgParams = params;

        engineInit(opmode, key, sr);
    }

    /**
     * Initializes this cipher with a key and, if no parameters are set, a
     * randomly generated IV.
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
        // Replace null params with default
        if (mAlgParams == null) {
            // Only ENCRYPT_MODE may make up an IV. Decryption must be given the IV used to
            // encrypt.
            if (opmode == Cipher.ENCRYPT_MODE) {
                // One DES block, 8 bytes. Raising it to 16 would no longer match the block size
                // set in the constructor.
                byte[] iv = new byte[8];
                (sr != null ? sr : new java.security.SecureRandom()).nextBytes(iv);
                try {
                    mAlgParams = java.security.AlgorithmParameters.getInstance("IV", "LunaProvider");
                } catch (java.security.NoSuchAlgorithmException nsae) {
                    throw new LunaException("LunaCipherDES3Cbc.Caught "
                            + "NoSuchAlgorithmException: " + nsae.getMessage());
                } catch (java.security.NoSuchProviderException nspe) {
                    throw new LunaException("LunaCipherDES3Cbc.Caught "
                            + "NoSuchProviderException: " + nspe.toString());
                }
                try {
                    // Failures here surface as InvalidKeyException because this overload cannot
                    // throw InvalidAlgorithmParameterException.
                    mAlgParams.init(new javax.crypto.spec.IvParameterSpec(iv));
                } catch (Exception e) {
                    throw new java.security.InvalidKeyException("LunaCipherDES3Cbc.Bad paramSpec."
                            + e.getMessage());
                }
            } else {
                throw new java.security.InvalidKeyException("LunaCipherDES3Cbc.Need to specify params.");
            }
        }

        // This call is reached only with mAlgParams set. Every path that leaves it null has
        // already thrown.
        super.engineInit(opmode, key, sr);
    }

}
