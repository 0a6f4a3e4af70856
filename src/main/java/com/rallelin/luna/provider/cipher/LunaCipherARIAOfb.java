package com.rallelin.luna.provider.cipher;

import com.rallelin.luna.LunaException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public class LunaCipherARIAOfb extends LunaCipher{

    /**
     *  Length of the randomly generated default IV
     */
    private static final int DEFAULT_IV_LENGTH = 16;

    /**
     * Default constructor for <code>LunaCipherARIAOfb</code>, with no padding and a
     * blocksize of 16
     */
    public LunaCipherARIAOfb()
    {
        // OFB takes no padding. The 16 is the ARIA block size, which the default IV length also
        // matches.
        super(2147483935L, "OFB", "NoPadding", 16, false);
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
                mAlgParams = java.security.AlgorithmParameters.getInstance("IV", "LunaProvider");
                mAlgParams.init(params);
            } catch (java.security.NoSuchProviderException nspe) {
                throw new LunaException("Could not find LunaProvider", nspe);
            } catch (java.security.NoSuchAlgorithmException nsae) {
                throw new LunaException("No IV implementation in LunaProvider", nsae);
            } catch (java.security.spec.InvalidParameterSpecException ipse) {
                // A spec that the IV parameters reject is reported as a parameter error, not a key
                // error.
                throw new java.security.InvalidAlgorithmParameterException(
                        "Parameter spec must be of type IvParameterSpec", ipse);
            }
        } else {
            // Parameters left from an earlier init are cleared. The three-argument overload then
            // makes a fresh IV on encrypt and refuses every other mode.
            mAlgParams = null;
        }
        engineInit(opmode, key, sr);
    }

    /**
     * Init this cipher with a key and a set of algorithm parameters.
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
    protected void engineInit(int opmode, java.security.Key key, java.security.AlgorithmParameters params, java.security.SecureRandom sr)
            throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException, java.security.ProviderException
    {
        if (params != null) {
            try {
                // This call only checks that the parameters yield an IvParameterSpec. The result
                // is discarded, and the original object is stored.
                params.getParameterSpec(IvParameterSpec.class);
            } catch (java.security.spec.InvalidParameterSpecException ipse) {
                throw new java.security.InvalidAlgorithmParameterException("Bad param spec", ipse);
            }
        }
        // A null params is stored as null. Encryption then gets a random IV, and every other mode
        // throws below.
        mAlgParams = params;
        engineInit(opmode, key, sr);
    }

    /**
     * Initialize this cipher with a key and, if no parameters are set, a
     * randomly generated initialization vector.
     *
     * @param opmode
     *            either ENCRYPT_MODE or DECRYPT_MODE
     * @param key
     *            the key for the operation
     * @param sr
     *            the random source
     * @exception InvalidKeyException
     *                when no parameters are set and the opmode is not ENCRYPT_MODE
     * @exception ProviderException
     *                when internal error occurs
     */
    @Override
    protected void engineInit(int opmode, java.security.Key key, java.security.SecureRandom sr)
            throws java.security.InvalidKeyException, java.security.ProviderException
    {
        // Replace null params with default
        if (mAlgParams == null) {
            // Only ENCRYPT_MODE may make up an IV. Decryption must reuse the IV the data was
            // encrypted with.
            if (opmode == Cipher.ENCRYPT_MODE) {
                try {
                    // The IV is 16 bytes, one block. A null sr falls back to a new SecureRandom.
                    byte[] iv = new byte[DEFAULT_IV_LENGTH];
                    (sr != null ? sr : new java.security.SecureRandom()).nextBytes(iv);
                    mAlgParams = java.security.AlgorithmParameters.getInstance("IV", "LunaProvider");
                    mAlgParams.init(new IvParameterSpec(iv));
                } catch (java.security.NoSuchProviderException nspe) {
                    throw new LunaException("Could not find LunaProvider", nspe);
                } catch (java.security.NoSuchAlgorithmException nsae) {
                    throw new LunaException("No IV implementation in LunaProvider", nsae);
                } catch (java.security.spec.InvalidParameterSpecException ipse) {
                    // This overload cannot throw InvalidAlgorithmParameterException, so a spec
                    // failure becomes a key error.
                    throw new java.security.InvalidKeyException(
                        "Could not initialize with default IV", ipse);
                }
            } else {
                throw new java.security.InvalidKeyException("Missing parameter spec");
            }
        }
        // This call is reached only with mAlgParams set. Every path that leaves it null has
        // already thrown.
        super.engineInit(opmode, key, sr);
    }
}
