package com.rallelin.luna.provider.cipher;

import com.rallelin.luna.LunaException;
import com.rallelin.luna.provider.param.LunaGcmParameterSpec;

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

/**
 * Implements the GCM mode of AES
 */
public class LunaCipherAESGcm extends LunaCipher {
    /**
     * Default GCM parameters: a randomly generated 12-byte IV,
     * no additional data and a 128-bit tag.
     */
    private static final int DEFAULT_IV_LENGTH = 12;

    /**
     * The tag length counts bits: 128 bits is a 16-byte tag. DEFAULT_IV_LENGTH above counts bytes,
     * so its 12 is a 96-bit IV. Keep the two units apart when changing either value.
     */
    private static final int DEFAULT_TAG_LENGTH = 128;

    /**
     * Default constructor for <code>AESGcm</code>.
     */
    public LunaCipherAESGcm()
    {
        // GCM takes no padding. The 16 is the AES block size, not the IV or tag length.
        super(2147483932L, "GCM", "NoPadding", 16, false);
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
                mAlgParams = AlgorithmParameters.getInstance("GCM", "LunaProvider");
                mAlgParams.init(params);
            } catch (NoSuchProviderException nspe) {
                throw new LunaException("Could not find LunaProvider", nspe);
            } catch (NoSuchAlgorithmException nsae) {
                throw new LunaException("No GCM implementation in LunaProvider", nsae);
            } catch (InvalidParameterSpecException ipse) {
                // A spec that the provider's GCM parameters reject is reported as a parameter
                // error, not a key error.
                throw new InvalidAlgorithmParameterException(
                        "Parameter spec must be of type LunaGcmParameterSpec",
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
     *                when params do not hold a LunaGcmParameterSpec
     * @exception ProviderException
     *                when internal error occurs
     */
    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom sr)
            throws InvalidKeyException, InvalidAlgorithmParameterException, ProviderException
    {
        if (params != null) {
            try {
                // This call only checks that the parameters yield a LunaGcmParameterSpec. The
                // returned spec is discarded, and the original object is stored below.
                params.getParameterSpec(LunaGcmParameterSpec.class);
            } catch (InvalidParameterSpecException ipse) {
                throw new InvalidAlgorithmParameterException("Bad param spec", ipse);
            }
        }
        // A null params is stored as null. Encryption then gets a fresh random IV, and any other
        // mode fails in the overload below.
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
            // Only ENCRYPT_MODE may make up an IV. Decryption needs the IV and tag length the data
            // was sealed with. Any other mode, WRAP_MODE included, throws below.
            if (opmode == Cipher.ENCRYPT_MODE) {
                try {
                    // A new SecureRandom is used when the caller passed none, so a null sr never
                    // reaches nextBytes.
                    byte[] iv = new byte[DEFAULT_IV_LENGTH];
                    (sr != null ? sr : new SecureRandom()).nextBytes(iv);
                    mAlgParams = AlgorithmParameters.getInstance("GCM", "LunaProvider");
                    // Null means no additional authenticated data. The tag is the default 128
                    // bits.
                    mAlgParams.init(new LunaGcmParameterSpec(iv, null, DEFAULT_TAG_LENGTH));
                } catch (NoSuchProviderException nspe) {
                    throw new LunaException("Could not find LunaProvider", nspe);
                } catch (NoSuchAlgorithmException nsae) {
                    throw new LunaException("No GCM implementation in LunaProvider", nsae);
                } catch (InvalidParameterSpecException ipse) {
                    // This overload may only throw InvalidKeyException or ProviderException, so a
                    // rejected default spec is reported as a key error.
                    throw new InvalidKeyException(
                            "Could not initialize with default GCM parameters",
                            ipse);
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
