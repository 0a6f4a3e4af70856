package com.rallelin.luna.provider.keygen;

import com.rallelin.luna.LunaAPI;
import com.rallelin.luna.LunaLogging;
import com.rallelin.luna.LunaSession;
import com.rallelin.luna.LunaSessionManager;
import com.rallelin.luna.LunaSlotManager;
import com.rallelin.luna.attributes.LunaPkcs11Attributes;
import com.rallelin.luna.exception.LunaBIP32KeypairDerivationException;
import com.rallelin.luna.exception.LunaCryptokiException;
import com.rallelin.luna.exception.LunaException;
import com.rallelin.luna.provider.key.LunaKey;
import com.rallelin.luna.provider.key.LunaPrivateKeyECBIP32;
import com.rallelin.luna.provider.key.LunaPublicKeyECBIP32;
import com.rallelin.luna.provider.param.LunaBIP32ParameterSpec;
import com.rallelin.luna.provider.param.LunaNamedCurve;
import com.rallelin.luna.provider.param.LunaPkcs11AttributesParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keypair generator used to derive BIP32 keys, either master keys or child keys. Child key derivation
 * paths are given as slash-delimited strings (e.g. {@code "m/44'/0'/0"}) and converted to an integer
 * array with one element per path segment.
 */
abstract class LunaKeyPairDerivationBIP32 extends KeyPairGeneratorSpi {
    /** The derivation path used for child key derivation. Equals {0} if no path was given. */
    protected int[] path = {0};

    /** The base key from which these keys will be derived. */
    protected LunaKey baseKey;

    /** Mechanism type */
    protected long mechType;

    /** Luna attributes that will be passed to the call to generate keys. */
    protected LunaPkcs11Attributes attributes;

    /** The named curve of the derived keys */
    protected LunaNamedCurve mCurve;

    /** The util.logging.Logger for this class. */
    protected static final Logger LOGGER = LunaLogging.getLogger();

    /** Creates a new instance of LunaKeyPairDerivationBIP32 */
    protected LunaKeyPairDerivationBIP32(long mechType) {
        /* default curve parameters */
        this.mCurve = LunaNamedCurve.getECParameterSpec("secp256k1");
        // generateKeyPair treats one mechanism value as child derivation and every other value as
        // master derivation.
        this.mechType = mechType;
    }

    /**
     * Converts a slash-delimited BIP32 key derivation path string to the internal integer array form. An
     * optional leading {@code "m/"} (case-insensitive) is skipped, and segments ending in an apostrophe are
     * treated as hardened indexes.
     *
     * @param input The BIP32 key derivation path.
     * @return The internal representation of the BIP32 key derivation path. Returns {null} if no path was provided.
     */
    protected int[] convertPath(String input) {
        /* check for valid input path */
        if (null == input || 0 == input.length()) return null;

        /* path chunks will be used to populate this array */
        int ret[] = null;

        /* skip the master key prefix */
        if (input.matches("(?i:^m/.*)")) {
            // Drops the two-character "m/" prefix. A bare "m" does not match here and later fails
            // Integer.parseInt with NumberFormatException.
            input = input.substring(2);
        }

        /* tokenize the path chunks */
        String[] tokens = input.split("/");

        /* convert the path chunks */
        ret = new int[tokens.length];
        // Example: "m/44'/0'/0" gives {0x8000002C, 0x80000000, 0}, so hardened entries are
        // negative ints. Each segment must be a decimal int or NumberFormatException escapes. A
        // leading "/" yields an empty token and fails, while trailing slashes are dropped by
        // split.
        for (int i = 0; i < ret.length; i++) {
            /* hardened derivation */
            if (tokens[i].matches(".*\'")) {
                /* strip the trailing apostrophe */
                ret[i] = Integer.parseInt(tokens[i].substring(0, (tokens[i].length() - 1)));

                /* set the hardened bit */
                ret[i] = (int) (((ret[i] | 0x80000000L) & 0xFFFFFFFFL));
            } else {
                ret[i] = Integer.parseInt(tokens[i]);
            }
        }
        return ret;
    }

    /**
     * Initializes the key generator for BIP32 key derivation.
     * <p>
     * The secure random parameter is ignored in this context. The key derivation path is taken from the
     * parameter spec as a string.
     *
     * @param params The parameter spec describing the base and derived keys.
     * @param random ignored
     * @throws InvalidAlgorithmParameterException if a valid parameter spec was not provided.
     * @see com.rallelin.luna.provider.param.LunaBIP32ParameterSpec
     */
    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        LOGGER.log(Level.FINE, "params:" + params.toString());
        // Pull out attributes first
        if (params instanceof LunaPkcs11AttributesParameterSpec) {
            // Attributes are only replaced when the wrapper is present, so a later call with a
            // bare BIP32 spec keeps the earlier attributes.
            attributes = ((LunaPkcs11AttributesParameterSpec) params).getAttributes();
            params = ((LunaPkcs11AttributesParameterSpec) params).getParameterSpec();
        }

        /* parameter integrity */
        if (null == params || (!(params instanceof LunaBIP32ParameterSpec))) {
            throw new InvalidAlgorithmParameterException("Parameter spec is not a BIP32 spec");
        }

        this.baseKey = (LunaKey) ((LunaBIP32ParameterSpec) params).getBaseKey();
        // Runs before the base-key check, so a malformed path fails first. A null or empty path
        // string stores the default {0}.
        this.path = convertPath(((LunaBIP32ParameterSpec) params).getPath());
        if (null == this.path) this.path = new int[] {0};

        if (null == this.baseKey) {
            // Unlike the spec-type check above, this surfaces as an unchecked exception.
            throw new InvalidParameterException("Base key was not specified.");
        }
    }

    /**
     * Exception-throwing method call since Luna BIP32 KGen does not support this method. Use
     * {@code initialize(AlgorithmParameterSpec, SecureRandom)} instead.
     * 
     * @param keySize     not used
     * @param secureRandom not used
     */
    @Override
    public void initialize(int keySize, SecureRandom secureRandom) {
        // Always throws, so KeyPairGenerator.initialize(int) cannot be used; a BIP32 parameter
        // spec is required.
        throw new LunaException("Invalid method call; use initialize(AlgorithmParameterSpec) instead.");
    }

    /**
     * Generates a BIP32 key pair.
     *
     * @return the derived key pair.
     */
    @Override
    public KeyPair generateKeyPair() {
        LOGGER.log(Level.FINE, "");
        /* method availability */
        if (null == this.baseKey)
            throw new IllegalStateException("Key pair generator has not been initialized");

        LunaSlotManager lsm = LunaSlotManager.getInstance();
        LunaAPI lunaAPI = lsm.getLunaAPI();
        // Obtained on every call and released in the finally block unless the base key's session
        // is authorized.
        LunaSession session = LunaSessionManager.getSession(this.baseKey);

        if (this.attributes == null) {
            // Defaults are fetched only when no attributes exist yet; the same object is then
            // reused and modified by later calls.
            this.attributes = lsm.getPkcs11Attribute(mechType);
        }

        // CKA_EXTRACTABLE
        if (!this.attributes.isBooleanAttributeSet(LunaPkcs11Attributes.PRIVATE, 354L)) {
            // Only fills the flag when it is unset, so a value supplied by the caller wins over
            // the slot manager default.
            this.attributes.setBooleanAttribute(LunaPkcs11Attributes.PRIVATE, 354L, lsm.arePrivateKeysExtractable());
        }

        // if derived key, set CKA_DERIVE
        if (mechType == -2147480063L && !this.attributes.isBooleanAttributeSet(LunaPkcs11Attributes.PRIVATE, 268L)) {
            this.attributes.setBooleanAttribute(LunaPkcs11Attributes.PRIVATE, 268L, lsm.arePrivateKeysDerivable());
        }


        try {
            /* derive child or master keys depending on the mechanism */
            int[] bip32Keys;
            // derived key
            if (mechType == -2147480063L) {
                // path must be non-null here; its length is passed as the element count.
                bip32Keys = lunaAPI.DeriveKeyBIP32Child(session.GetSessionHandle(), this.baseKey.GetKeyHandle(),
                        this.path, this.path.length, this.attributes);
            }
            // master key
            else {
                // The derivation path is not used for master keys.
                bip32Keys = lunaAPI.DeriveKeyBIP32Master(session.GetSessionHandle(), this.baseKey.GetKeyHandle(), this.attributes);
            }


            // Result layout: [0] public key handle, [1] private key handle, [2] status. A nonzero
            // status is a failure and is carried in the exception.
            if (null == bip32Keys) {
                throw new LunaException("Error occurred while deriving BIP32 keys");
            } else if (bip32Keys[2] != 0) {
                throw new LunaBIP32KeypairDerivationException("Error occurred while deriving BIP32 keys", bip32Keys[2]);
            }

            /* wrap the LunaAPI-provided key handles */
            LunaPublicKeyECBIP32 publicKey = new LunaPublicKeyECBIP32(bip32Keys[0], session.getSlot());
            LunaPrivateKeyECBIP32 privateKey = new LunaPrivateKeyECBIP32(bip32Keys[1], session.getSlot());


            return new java.security.KeyPair(publicKey, privateKey);

        } catch (LunaCryptokiException lcex) {
            throw new LunaException("Unable to derive BIP32 key pair", lcex);
        } finally {
            // Runs on success and on every exception, including the status failures thrown above.
            if (!LunaSessionManager.isSessionAuthorized(this.baseKey))
                session.Free();
        }
    }

}
