package com.rallelin.luna.provider.cipher;

import com.rallelin.luna.LunaException;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Implements the OFB mode of AES
 */
public class LunaCipherAESOfb extends LunaCipher {
    /**
     *  Length of the randomly generated default IV
     */
    private static final int DEFAULT_IV_LENGTH = 16;

    /**
     * Default constructor for <code>AESOfb</code>, with no padding and a
     * blocksize of 16
     */
    public LunaCipherAESOfb()
    {
        // OFB takes no padding. The 16 is the AES block size, which the default IV length also
        // matches.
        super(2147483930L, "OFB", "NoPadding", 16, false);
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
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom sr)
            throws InvalidKeyException, InvalidAlgorithmParameterException, ProviderException
    {
        if (params != null) {
            try {
                // The generic "IV" parameters carry only the IV. OFB has no tag or additional
                // data.
                mAlgParams = AlgorithmParameters.getInstance("IV", "LunaProvider");
                mAlgParams.init(params);
            } catch (NoSuchProviderException nspe) {
                throw new LunaException("Could not find LunaProvider", nspe);
            } catch (NoSuchAlgorithmException nsae) {
                throw new LunaException("No IV implementation in LunaProvider", nsae);
            } catch (InvalidParameterSpecException ipse) {
                // A spec that the IV parameters reject is reported as a parameter error, not a key
                // error.
                throw new InvalidAlgorithmParameterException(
                        "Parameter spec must be of type IvParameterSpec",
                        ipse);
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
    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom sr)
            throws InvalidKeyException, InvalidAlgorithmParameterException, ProviderException
    {
        if (params != null) {
            try {
                // This call only checks that the parameters yield an IvParameterSpec. The result
                // is discarded, and the original object is stored below.
                params.getParameterSpec(IvParameterSpec.class);
            } catch (InvalidParameterSpecException ipse) {
                throw new InvalidAlgorithmParameterException("Bad param spec", ipse);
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
    protected void engineInit(int opmode, Key key, SecureRandom sr)
            throws InvalidKeyException, ProviderException
    {

        // Replace null params with default
        if (mAlgParams == null) {
            // Only ENCRYPT_MODE may make up an IV. Decryption must reuse the IV the data was
            // encrypted with, and WRAP_MODE also throws here.
            if (opmode == Cipher.ENCRYPT_MODE) {
                try {
                    // The IV is one block, 16 bytes, matching the block size passed to the
                    // constructor. A null sr falls back to a new SecureRandom.
                    byte[] iv = new byte[DEFAULT_IV_LENGTH];
                    (sr != null ? sr : new SecureRandom()).nextBytes(iv);
                    mAlgParams = AlgorithmParameters.getInstance("IV", "LunaProvider");
                    mAlgParams.init(new IvParameterSpec(iv));
                } catch (NoSuchProviderException nspe) {
                    throw new LunaException("Could not find LunaProvider", nspe);
                } catch (NoSuchAlgorithmException nsae) {
                    throw new LunaException("No IV implementation in LunaProvider", nsae);
                } catch (InvalidParameterSpecException ipse) {
                    // This overload cannot throw InvalidAlgorithmParameterException, so a spec
                    // failure becomes a key error.
                    throw new InvalidKeyException(
                            "Could not initialize with default IV", ipse);
                }
            } else {
                throw new InvalidKeyException("Missing parameter spec");
            }
        }
        // This call is reached only with mAlgParams set. Every path that leaves it null has
        // already thrown.
        super.engineInit(opmode, key, sr);
    }
}
