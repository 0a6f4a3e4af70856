/*
 * STAND-IN for the HSM bridge. The device can't be had, so this class keeps the token's objects in
 * memory and runs every mechanism in software, through the JDK's providers ("SunJCE", "SUN",
 * "SunRsaSign", "SunEC") and Bouncy Castle, each named explicitly so that LunaProvider itself is
 * never picked.
 */
package com.rallelin.luna;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.DHKey;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.MD2Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.generators.PKCS5S1ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The bridge to the HSM, here a software stand-in: one slot (1), its sessions, its objects and
 * the mechanisms. Thread-safe, as finalizers of key objects call it from their own thread.
 */
public class LunaAPI {

    // return codes
    private static final int CKR_GENERAL_ERROR = 0x05;
    private static final int CKR_SLOT_ID_INVALID = 0x03;
    private static final int CKR_ATTRIBUTE_SENSITIVE = 0x11;
    private static final int CKR_ATTRIBUTE_TYPE_INVALID = 0x12;
    private static final int CKR_ATTRIBUTE_VALUE_INVALID = 0x13;
    private static final int CKR_DATA_LEN_RANGE = 0x21;
    private static final int CKR_ENCRYPTED_DATA_INVALID = 0x40;
    private static final int CKR_KEY_SIZE_RANGE = 0x62;
    private static final int CKR_KEY_TYPE_INCONSISTENT = 0x63;
    private static final int CKR_MECHANISM_INVALID = 0x70;
    private static final int CKR_MECHANISM_PARAM_INVALID = 0x71;
    private static final int CKR_OBJECT_HANDLE_INVALID = 0x82;
    private static final int CKR_OPERATION_NOT_INITIALIZED = 0x91;
    private static final int CKR_PIN_INCORRECT = 0xA0;
    private static final int CKR_SESSION_HANDLE_INVALID = 0xB3;
    private static final int CKR_USER_NOT_LOGGED_IN = 0x101;
    private static final int CKR_DOMAIN_PARAMS_INVALID = 0x130;
    private static final int CKR_BUFFER_TOO_SMALL = 0x150;

    // attributes
    private static final long CKA_CLASS = 0L;
    private static final long CKA_TOKEN = 1L;
    private static final long CKA_LABEL = 3L;
    private static final long CKA_VALUE = 17L;
    private static final long CKA_KEY_TYPE = 256L;
    private static final long CKA_ID = 258L;
    private static final long CKA_MODULUS = 288L;
    private static final long CKA_MODULUS_BITS = 289L;
    private static final long CKA_PUBLIC_EXPONENT = 290L;
    private static final long CKA_PRIME = 304L;
    private static final long CKA_SUBPRIME = 305L;
    private static final long CKA_BASE = 306L;
    private static final long CKA_VALUE_LEN = 353L;
    private static final long CKA_EXTRACTABLE = 354L;
    private static final long CKA_EC_PARAMS = 384L;
    private static final long CKA_EC_POINT = 385L;
    private static final long CKA_FINGERPRINT = 0x80000002L;

    private static final Provider SUN = Security.getProvider("SUN");
    private static final Provider SUN_JCE = Security.getProvider("SunJCE");
    private static final Provider SUN_RSA = Security.getProvider("SunRsaSign");
    private static final Provider SUN_EC = Security.getProvider("SunEC");
    private static final Provider BC = new BouncyCastleProvider();

    /** Cipher mechanisms, as JCA transformations. */
    private static final Map<Long, String> CIPHERS = Map.ofEntries(
            Map.entry(4225L, "AES/ECB/NoPadding"), Map.entry(4226L, "AES/CBC/NoPadding"),
            Map.entry(4229L, "AES/CBC/PKCS5Padding"), Map.entry(2147483928L, "AES/CFB8/NoPadding"),
            Map.entry(2147483929L, "AES/CFB128/NoPadding"), Map.entry(2147483930L, "AES/OFB/NoPadding"),
            Map.entry(2147483932L, "AES/GCM/NoPadding"),
            Map.entry(1377L, "ARIA/ECB/NoPadding"), Map.entry(1378L, "ARIA/CBC/NoPadding"),
            Map.entry(1381L, "ARIA/CBC/PKCS5Padding"), Map.entry(2147483933L, "ARIA/CFB8/NoPadding"),
            Map.entry(2147483934L, "ARIA/CFB/NoPadding"), Map.entry(2147483935L, "ARIA/OFB/NoPadding"),
            Map.entry(289L, "DES/ECB/NoPadding"), Map.entry(290L, "DES/CBC/NoPadding"),
            Map.entry(293L, "DES/CBC/PKCS5Padding"), Map.entry(306L, "DESede/ECB/NoPadding"),
            Map.entry(307L, "DESede/CBC/NoPadding"), Map.entry(310L, "DESede/CBC/PKCS5Padding"),
            Map.entry(257L, "RC2/ECB/NoPadding"), Map.entry(258L, "RC2/CBC/NoPadding"),
            Map.entry(261L, "RC2/CBC/PKCS5Padding"), Map.entry(273L, "RC4"),
            Map.entry(817L, "RC5/ECB/NoPadding"), Map.entry(818L, "RC5/CBC/NoPadding"),
            Map.entry(821L, "RC5/CBC/PKCS5Padding"),
            Map.entry(1L, "RSA/ECB/PKCS1Padding"), Map.entry(3L, "RSA/ECB/NoPadding"),
            Map.entry(9L, "RSA/ECB/OAEPPadding"));

    /** The key type each cipher family takes (DESede takes DES2 keys too). */
    private static final Map<String, Long> CIPHER_KEY_TYPES = Map.of("AES", 31L, "ARIA", 38L, "DES", 19L,
            "DESede", 21L, "RC2", 17L, "RC4", 18L, "RC5", 25L, "RSA", 0L);

    /** Signature mechanisms other than HMAC: algorithm and its provider. */
    private static final Map<Long, Object[]> SIGNATURES = Map.of(
            1L, new Object[] {"NONEwithRSA", SUN_JCE},
            12L, new Object[] {"SHA1withRSA/X9.31", BC},
            13L, new Object[] {"RAWRSASSA-PSS", BC},
            17L, new Object[] {"NONEwithDSA", BC},
            18L, new Object[] {"SHA1withDSAinP1363Format", SUN},
            4161L, new Object[] {"NONEwithECDSAinP1363Format", SUN_EC});

    private static final Map<Long, String> HMACS = Map.of(529L, "HmacMD5", 545L, "HmacSHA1", 593L, "HmacSHA256",
            609L, "HmacSHA384", 625L, "HmacSHA512");

    private static final Map<Long, String> DIGESTS = Map.of(512L, "MD2", 528L, "MD5", 544L, "SHA-1",
            597L, "SHA-224", 592L, "SHA-256", 608L, "SHA-384", 624L, "SHA-512");

    /** MGF1 codes of the OAEP and PSS parameters, to their hash. */
    private static final Map<Long, String> MGFS = Map.of(1L, "SHA-1", 2L, "SHA-256", 3L, "SHA-384",
            4L, "SHA-512", 5L, "SHA-224");

    /** Key factories of the key types RSA, DSA, DH and EC (0 to 3). */
    private static final Object[][] KEY_FACTORIES = {{"RSA", SUN_RSA}, {"DSA", SUN}, {"DH", SUN_JCE},
            {"EC", SUN_EC}};

    /** A token or session object: its attributes, and the software key of a public or private key. */
    private static final class Obj {
        final Map<Long, Object> attrs;
        Key key;

        Obj(long objectClass) {
            attrs = new HashMap<Long, Object>();
            attrs.put(CKA_CLASS, objectClass);
            attrs.put(CKA_TOKEN, false);
            attrs.put(CKA_LABEL, new byte[0]);
            attrs.put(CKA_ID, new byte[0]);
        }

        Obj(Obj other) {
            attrs = new HashMap<Long, Object>(other.attrs);
            key = other.key;
        }

        long objectClass() {
            return (Long) attrs.get(CKA_CLASS);
        }

        long keyType() {
            return (Long) attrs.getOrDefault(CKA_KEY_TYPE, 0L);
        }

        boolean isToken() {
            return Boolean.TRUE.equals(attrs.get(CKA_TOKEN));
        }

        boolean hasLabel(String alias) {
            return Arrays.equals((byte[]) attrs.get(CKA_LABEL), alias.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A sign or verify operation: its engine (Signature, or Mac to sign) and the data so far. With
     * an order, the engine's DER signature is the token's r || s.
     */
    private static final class Op {
        final Object engine;
        final BigInteger order;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Op(Object engine, BigInteger order) {
            this.engine = engine;
            this.order = order;
        }

        byte[] sign() throws GeneralSecurityException, IOException {
            if (engine instanceof Mac) {
                return ((Mac) engine).doFinal(data.toByteArray());
            }
            Signature signature = (Signature) engine;
            signature.update(data.toByteArray());
            if (order == null) {
                return signature.sign();
            }
            BigInteger[] rs = StandardDSAEncoding.INSTANCE.decode(order, signature.sign());
            return PlainDSAEncoding.INSTANCE.encode(order, rs[0], rs[1]);
        }

        boolean verify(byte[] sig) throws GeneralSecurityException, IOException {
            Signature signature = (Signature) engine;
            signature.update(data.toByteArray());
            if (order == null) {
                return signature.verify(sig);
            }
            BigInteger[] rs = PlainDSAEncoding.INSTANCE.decode(order, sig);
            return signature.verify(StandardDSAEncoding.INSTANCE.encode(order, rs[0], rs[1]));
        }
    }

    /** A session: at most one operation of each kind. */
    private static final class Sess {
        Cipher cipher;
        Op sign;
        Op verify;
        MessageDigest digest;
    }

    /**
     * Objects last only as long as this instance, token ones (CKA_TOKEN true) included, whereas
     * PKCS#11 keeps token objects on the device across sessions and after the application ends.
     */
    private final Map<Integer, Obj> mObjects = new TreeMap<Integer, Obj>();
    private final Map<Integer, Sess> mSessions = new HashMap<Integer, Sess>();
    private int mNextObject = 1;
    private int mNextSession = 1;
    private boolean mLoggedIn = false;
    private final SecureRandom mRandom;

    /**
     * Keys, nonces and GenerateRandom draw on the JDK's DRBG here, where a PKCS#11 token uses its
     * own generator.
     */
    public LunaAPI() {
        try {
            mRandom = SecureRandom.getInstance("DRBG", SUN);
        } catch (NoSuchAlgorithmException e) {
            throw new LunaException("No random generator", e);
        }
    }

    /** Writes value as 4 bytes, big-endian, at offset. */
    public static void EncodeInteger(byte[] out, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            out[offset + i] = (byte) (value >>> (24 - 8 * i));
        }
    }

    // ---------------------------------------------------------------- slots, sessions, login

    public synchronized int[] GetSlotList() {
        // Always the one slot 1, whereas PKCS#11 lists the slots actually present.
        return new int[] {1};
    }

    public synchronized int OpenSession(int slot) {
        if (slot != 1) {
            throw fail("No slot " + slot, CKR_SLOT_ID_INVALID);
        }
        mSessions.put(mNextSession, new Sess());
        return mNextSession++;
    }

    /**
     * userType is ignored and the PIN is compared with the system property hsm.stub.password, so
     * no login succeeds while that property is unset; a PKCS#11 token checks the PIN it holds for
     * the given user type.
     */
    public synchronized void Login(int hSession, long userType, String password) {
        session(hSession);
        String pin = System.getProperty("hsm.stub.password");
        if ((pin == null) || !pin.equals(password)) {
            throw fail("Wrong password", CKR_PIN_INCORRECT);
        }
        mLoggedIn = true;
    }

    public synchronized void Logout(int hSession) {
        session(hSession);
        mLoggedIn = false;
    }

    // ---------------------------------------------------------------- objects

    public synchronized int LocateKeyByAlias(int hSession, String alias) {
        use(hSession);
        return locate(o -> o.hasLabel(alias));
    }

    public synchronized int LocateKeyOnlyByAlias(int hSession, String alias) {
        use(hSession);
        return locate(o -> o.objectClass() >= 2 && o.objectClass() <= 4 && o.hasLabel(alias));
    }

    public synchronized int LocateKeyByFingerprint(int hSession, byte[] fingerprint, int length) {
        use(hSession);
        byte[] wanted = Arrays.copyOf(fingerprint, length);
        return locate(o -> Arrays.equals((byte[]) o.attrs.get(CKA_FINGERPRINT), wanted));
    }

    /** The token objects of a class. */
    public synchronized int[] FindObjects(int hSession, long objectClass) {
        use(hSession);
        return mObjects.entrySet().stream().filter(e -> e.getValue().isToken()
                && e.getValue().objectClass() == objectClass).mapToInt(Map.Entry::getKey).toArray();
    }

    public synchronized boolean GetBooleanAttribute(int hSession, int hObject, long attribute) {
        return attribute(hSession, hObject, attribute, Boolean.class);
    }

    public synchronized long SetBooleanAttribute(int hSession, int hObject, long attribute, boolean value) {
        return setAttribute(hSession, hObject, attribute, value);
    }

    public synchronized long GetSmallAttribute(int hSession, int hObject, long attribute) {
        return attribute(hSession, hObject, attribute, Long.class);
    }

    public synchronized long SetSmallAttribute(int hSession, int hObject, long attribute, long value) {
        return setAttribute(hSession, hObject, attribute, value);
    }

    public synchronized byte[] GetLargeAttribute(int hSession, int hObject, long attribute) {
        return attribute(hSession, hObject, attribute, byte[].class).clone();
    }

    public synchronized long SetLargeAttribute(int hSession, int hObject, long attribute, byte[] value) {
        return setAttribute(hSession, hObject, attribute, value.clone());
    }

    /** {class, key type}; {1, 0} for a certificate. */
    public synchronized long[] GetObjectClassAndType(int hSession, int hObject) {
        use(hSession);
        Obj o = object(hObject);
        return new long[] {o.objectClass(), o.keyType()};
    }

    /** The label, or null when there is none. */
    public synchronized String GetKeyAlias(int hSession, int hObject) {
        byte[] label = attribute(hSession, hObject, CKA_LABEL, byte[].class);
        return (label.length == 0) ? null : new String(label, StandardCharsets.UTF_8);
    }

    /**
     * Labels a token object, keeping its handle, or copies a session object to a new token object
     * and returns the copy's handle. The date goes to CKA_ID.
     */
    public synchronized int AssignAlias(int hSession, int hObject, String alias, byte[] date) {
        use(hSession);
        Obj o = object(hObject);
        int handle = hObject;
        if (!o.isToken()) {
            o = new Obj(o);
            o.attrs.put(CKA_TOKEN, true);
            handle = store(o);
        }
        o.attrs.put(CKA_LABEL, alias.getBytes(StandardCharsets.UTF_8));
        o.attrs.put(CKA_ID, date.clone());
        return handle;
    }

    public synchronized void DeleteKey(int hSession, int hObject) {
        use(hSession);
        object(hObject);
        mObjects.remove(hObject);
    }

    /** Creates a session object: certificate DER, public X.509, private PKCS#8, secret raw. */
    public synchronized int CreateObject(int hSession, long objectClass, long keyType, byte[] encoded) {
        use(hSession);
        if (objectClass == 1L) {
            Obj o = new Obj(1L);
            o.attrs.put(CKA_VALUE, encoded.clone());
            o.attrs.put(CKA_FINGERPRINT, sha1(encoded));
            return store(o);
        } else if (objectClass == 4L) {
            return secretObject(keyType, encoded.clone(), true);
        } else if ((objectClass == 2L) || (objectClass == 3L)) {
            return keyObject(decodeKey(objectClass, keyType, encoded), keyType);
        }
        throw fail("Object class " + objectClass, CKR_ATTRIBUTE_VALUE_INVALID);
    }

    // ---------------------------------------------------------------- key generation and derivation

    public synchronized int GenerateSecretKey(int hSession, int keyBytes, long keyType, boolean extractable) {
        use(hSession);
        boolean aesSize = (keyBytes == 16) || (keyBytes == 24) || (keyBytes == 32);
        if (((keyType == 31L) || (keyType == 38L)) && !aesSize) {
            throw fail("Key size " + keyBytes, CKR_KEY_SIZE_RANGE);
        }
        // Apart from AES and ARIA, any keyBytes is taken as the length, 0 included, whereas the
        // PKCS#11 DES, DES2 and DES3 key types have fixed lengths of 8, 16 and 24 bytes.
        byte[] value = new byte[keyBytes];
        mRandom.nextBytes(value);
        return secretObject(keyType, keyValue(keyType, value), extractable);
    }

    /** An RSA key pair, mechanism 0 (PKCS) or 10 (X9.31): {public, private}. */
    public synchronized int[] GenerateRsaKeyPair(int hSession, long mech, int bits, byte[] publicExponent) {
        // mech is ignored, so X9.31 (10) gets the same JDK RSA key pair as PKCS (0), while PKCS#11
        // X9.31 key generation follows the prime rules of that standard.
        use(hSession);
        BigInteger exponent = new BigInteger(1, publicExponent);
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", SUN_RSA);
            generator.initialize(new RSAKeyGenParameterSpec(bits, exponent), mRandom);
            return keyPair(generator.generateKeyPair(), 0L);
        } catch (GeneralSecurityException e) {
            throw error(e);
        }
    }

    /** A DSA key pair; with q and g empty, on new domain parameters of p.length * 8 bits. */
    public synchronized int[] GenerateDsaKeyPair(int hSession, byte[] p, byte[] q, byte[] g) {
        use(hSession);
        try {
            DSAParameterSpec params;
            if ((q.length == 0) || (g.length == 0)) {
                AlgorithmParameterGenerator paramGenerator = AlgorithmParameterGenerator.getInstance("DSA", SUN);
                paramGenerator.init(p.length * 8, mRandom);
                params = paramGenerator.generateParameters().getParameterSpec(DSAParameterSpec.class);
            } else {
                params = new DSAParameterSpec(new BigInteger(1, p), new BigInteger(1, q), new BigInteger(1, g));
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA", SUN);
            generator.initialize(params, mRandom);
            return keyPair(generator.generateKeyPair(), 1L);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw fail("DSA domain parameters: " + e.getMessage(), CKR_DOMAIN_PARAMS_INVALID);
        }
    }

    /** A DH key pair with a private value of l bits. */
    public synchronized int[] GenerateDhKeyPair(int hSession, byte[] p, byte[] g, int l) {
        use(hSession);
        BigInteger prime = new BigInteger(1, p);
        BigInteger base = new BigInteger(1, g);
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("DH", SUN_JCE);
            generator.initialize(new DHParameterSpec(prime, base, l), mRandom);
            KeyPair pair = generator.generateKeyPair();
            // made again from p and g alone, so that the encodings carry no l
            KeyFactory factory = KeyFactory.getInstance("DH", SUN_JCE);
            return new int[] {
                    keyObject(factory.generatePublic(new DHPublicKeySpec(((DHPublicKey) pair.getPublic()).getY(), prime, base)), 2L),
                    keyObject(factory.generatePrivate(new DHPrivateKeySpec(((DHPrivateKey) pair.getPrivate()).getX(), prime, base)), 2L)};
        } catch (GeneralSecurityException e) {
            throw fail("DH domain parameters: " + e.getMessage(), CKR_DOMAIN_PARAMS_INVALID);
        }
    }

    /** An EC key pair on the named curve of the DER object identifier. */
    public synchronized int[] GenerateECKeyPair(int hSession, byte[] ecParams) {
        use(hSession);
        try {
            AlgorithmParameters params = AlgorithmParameters.getInstance("EC", SUN_EC);
            params.init(ecParams);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", SUN_EC);
            generator.initialize(params.getParameterSpec(ECParameterSpec.class), mRandom);
            return keyPair(generator.generateKeyPair(), 3L);
        } catch (GeneralSecurityException | IOException e) {
            throw fail("EC parameters: " + e.getMessage(), CKR_DOMAIN_PARAMS_INVALID);
        }
    }

    /**
     * DH (33) or ECDH (4176) with the private key and the peer's public value (DH: y; ECDH: the
     * uncompressed point); the secret's leading keyBytes (0: all) become a secret session object.
     */
    public synchronized int DeriveKey(int hSession, long mech, int hPrivate, byte[] peerPublic, long keyType, int keyBytes, boolean extractable) {
        use(hSession);
        PrivateKey key = privateKey(object(hPrivate));
        byte[] secret;
        try {
            KeyAgreement agreement;
            PublicKey peer;
            if ((mech == 33L) && (key instanceof DHPrivateKey)) {
                DHParameterSpec params = ((DHPrivateKey) key).getParams();
                peer = KeyFactory.getInstance("DH", SUN_JCE).generatePublic(
                        new DHPublicKeySpec(new BigInteger(1, peerPublic), params.getP(), params.getG()));
                agreement = KeyAgreement.getInstance("DH", SUN_JCE);
            } else if ((mech == 4176L) && (key instanceof ECPrivateKey)) {
                ECParameterSpec params = ((ECPrivateKey) key).getParams();
                int n = fieldBytes(params);
                if (peerPublic.length != 2 * n + 1) {
                    throw fail("Peer point of another curve", CKR_MECHANISM_PARAM_INVALID);
                }
                ECPoint w = new ECPoint(new BigInteger(1, Arrays.copyOfRange(peerPublic, 1, 1 + n)),
                        new BigInteger(1, Arrays.copyOfRange(peerPublic, 1 + n, 1 + 2 * n)));
                peer = KeyFactory.getInstance("EC", SUN_EC).generatePublic(new ECPublicKeySpec(w, params));
                agreement = KeyAgreement.getInstance("ECDH", SUN_EC);
            } else {
                throw fail("Key doesn't fit mechanism " + mech, CKR_KEY_TYPE_INCONSISTENT);
            }
            agreement.init(key, mRandom);
            agreement.doPhase(peer, true);
            secret = agreement.generateSecret();
        } catch (InvalidKeySpecException e) {
            throw fail("Peer public value: " + e.getMessage(), CKR_MECHANISM_PARAM_INVALID);
        } catch (GeneralSecurityException e) {
            throw error(e);
        }
        if (keyBytes > secret.length) {
            throw fail("Key size " + keyBytes, CKR_KEY_SIZE_RANGE);
        }
        return secretObject(keyType, keyValue(keyType, (keyBytes == 0) ? secret : Arrays.copyOf(secret, keyBytes)), extractable);
    }

    /**
     * Derives a DES (928 MD2, 929 MD5: PKCS#5 v1.5) or DESede key (936 SHA-1: PKCS#12) and its
     * 8-byte IV, written to ivOut, from a password.
     */
    public synchronized int GeneratePbeKey(int hSession, long mech, char[] password, byte[] salt, int iterations, byte[] ivOut) {
        use(hSession);
        PBEParametersGenerator generator;
        if ((mech == 928L) || (mech == 929L)) {
            generator = new PKCS5S1ParametersGenerator((mech == 928L) ? new MD2Digest() : new MD5Digest());
            generator.init(PBEParametersGenerator.PKCS5PasswordToBytes(password), salt, iterations);
        } else if (mech == 936L) {
            generator = new PKCS12ParametersGenerator(new SHA1Digest());
            generator.init(PBEParametersGenerator.PKCS12PasswordToBytes(password), salt, iterations);
        } else {
            throw fail("Mechanism " + mech, CKR_MECHANISM_INVALID);
        }
        ParametersWithIV derived = (ParametersWithIV) generator.generateDerivedParameters((mech == 936L) ? 192 : 64, 64);
        System.arraycopy(derived.getIV(), 0, ivOut, 0, 8);
        long keyType = (mech == 936L) ? 21L : 19L;
        return secretObject(keyType, keyValue(keyType, ((KeyParameter) derived.getParameters()).getKey()), false);
    }

    // ---------------------------------------------------------------- ciphers (mode 1 encrypt, 0 decrypt)

    public synchronized void CipherInit(int mode, int hSession, long mech, int hKey, byte[] params) {
        Sess s = use(hSession);
        s.cipher = null;
        s.cipher = newCipher((mode == 1) ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, mech, object(hKey), params);
    }

    public synchronized int CipherUpdate(int mode, int hSession, byte[] in, int inOffset, int inLength, byte[] out, int outOffset) {
        Sess s = use(hSession);
        Cipher cipher = cipherOp(s);
        try {
            return copyOut(cipher.update(in, inOffset, inLength), out, outOffset);
        } catch (RuntimeException e) {
            s.cipher = null;
            throw error(e);
        }
    }

    /** Ends the operation; into a zero-length buffer it is abandoned (if any) and gives 0. */
    public synchronized int CipherFinal(int mode, int hSession, byte[] out, int outOffset) {
        Sess s = use(hSession);
        if (out.length == 0) {
            s.cipher = null;
            return 0;
        }
        Cipher cipher = cipherOp(s);
        s.cipher = null;
        try {
            return copyOut(cipher.doFinal(), out, outOffset);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw error(e);
        }
    }

    public synchronized int Cipher(int mode, int hSession, byte[] in, int inOffset, int inLength, byte[] out, int outOffset) {
        Sess s = use(hSession);
        Cipher cipher = cipherOp(s);
        s.cipher = null;
        try {
            return copyOut(cipher.doFinal(in, inOffset, inLength), out, outOffset);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw error(e);
        }
    }

    /** Encrypts a secret key's value or a private key's PKCS#8 encoding with the mechanism. */
    public synchronized byte[] WrapKey(int hSession, int hWrappingKey, long mech, byte[] params, int hKey) {
        use(hSession);
        Obj wrapping = object(hWrappingKey);
        Obj o = object(hKey);
        byte[] plain;
        if (o.objectClass() == 4L) {
            plain = (byte[]) o.attrs.get(CKA_VALUE);
        } else if (o.objectClass() == 3L) {
            plain = o.key.getEncoded();
        } else {
            throw fail("Only secret and private keys are wrapped", CKR_KEY_TYPE_INCONSISTENT);
        }
        try {
            return newCipher(Cipher.ENCRYPT_MODE, mech, wrapping, params).doFinal(plain);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw error(e);
        }
    }

    /** Decrypts a wrapped key into a session object of the class and key type (not extractable). */
    public synchronized long UnwrapKey(int hSession, int hUnwrappingKey, long mech, byte[] params, byte[] wrappedKey, long keyType, long keyClass) {
        use(hSession);
        byte[] plain;
        try {
            plain = newCipher(Cipher.DECRYPT_MODE, mech, object(hUnwrappingKey), params).doFinal(wrappedKey);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw error(e);
        }
        if (keyClass == 4L) {
            return secretObject(keyType, plain, false);
        } else if ((keyClass == 2L) || (keyClass == 3L)) {
            return keyObject(decodeKey(keyClass, keyType, plain), keyType);
        }
        throw fail("Object class " + keyClass, CKR_ATTRIBUTE_VALUE_INVALID);
    }

    // ---------------------------------------------------------------- signatures and MACs

    public synchronized void SignInit(int hSession, long mech, int hKey, byte[] params) {
        Sess s = use(hSession);
        s.sign = null;
        s.sign = newSignOp(mech, object(hKey), params, true);
    }

    public synchronized void SignUpdate(int hSession, byte[] in, int offset, int length) {
        signOp(use(hSession).sign).data.write(in, offset, length);
    }

    public synchronized int SignFinal(int hSession, byte[] out, int offset, int length) {
        Sess s = use(hSession);
        Op op = signOp(s.sign);
        s.sign = null;
        byte[] signature;
        try {
            signature = op.sign();
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            throw error(e);
        }
        if (signature.length > length) {
            throw fail("Signature needs " + signature.length + " bytes", CKR_BUFFER_TOO_SMALL);
        }
        System.arraycopy(signature, 0, out, offset, signature.length);
        return signature.length;
    }

    public synchronized void VerifyInit(int hSession, long mech, int hKey, byte[] params) {
        Sess s = use(hSession);
        s.verify = null;
        s.verify = newSignOp(mech, object(hKey), params, false);
    }

    public synchronized void VerifyUpdate(int hSession, byte[] in, int offset, int length) {
        signOp(use(hSession).verify).data.write(in, offset, length);
    }

    /** 1 when the signature is valid, else 0 (also for an empty one, which abandons). */
    public synchronized int VerifyFinal(int hSession, byte[] signature, int offset, int length) {
        Sess s = use(hSession);
        Op op = signOp(s.verify);
        s.verify = null;
        if (length == 0) {
            return 0;
        }
        try {
            return op.verify(Arrays.copyOfRange(signature, offset, offset + length)) ? 1 : 0;
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- digests and random

    public synchronized void DigestInit(int hSession, long mech) {
        Sess s = use(hSession);
        s.digest = null;
        String algorithm = DIGESTS.get(mech);
        if (algorithm == null) {
            throw fail("Mechanism " + mech, CKR_MECHANISM_INVALID);
        }
        try {
            s.digest = MessageDigest.getInstance(algorithm, SUN);
        } catch (NoSuchAlgorithmException e) {
            throw error(e);
        }
    }

    public synchronized void DigestUpdate(int hSession, byte[] in, int offset, int length) {
        digestOp(use(hSession)).update(in, offset, length);
    }

    public synchronized byte[] DigestFinal(int hSession) {
        Sess s = use(hSession);
        MessageDigest digest = digestOp(s);
        s.digest = null;
        return digest.digest();
    }

    public synchronized void GenerateRandom(int hSession, byte[] out) {
        use(hSession);
        mRandom.nextBytes(out);
    }

    public synchronized void SeedRandom(int hSession, byte[] seed) {
        use(hSession);
        mRandom.setSeed(seed);
    }

    // ---------------------------------------------------------------- helpers

    private static LunaCryptokiException fail(String message, int ckr) {
        return new LunaCryptokiException(message, ckr);
    }

    /** The token's code for a failure of a software engine. */
    private static LunaCryptokiException error(Exception e) {
        if (e instanceof LunaCryptokiException) {
            return (LunaCryptokiException) e;
        }
        int ckr = CKR_GENERAL_ERROR;
        if (e instanceof InvalidKeyException) {
            ckr = CKR_KEY_TYPE_INCONSISTENT;
        } else if ((e instanceof InvalidAlgorithmParameterException) || (e instanceof InvalidParameterSpecException)) {
            ckr = CKR_MECHANISM_PARAM_INVALID;
        } else if (e instanceof BadPaddingException) {
            ckr = CKR_ENCRYPTED_DATA_INVALID;
        } else if ((e instanceof IllegalBlockSizeException) || (e instanceof SignatureException)) {
            ckr = CKR_DATA_LEN_RANGE;
        } else if (e instanceof ShortBufferException) {
            ckr = CKR_BUFFER_TOO_SMALL;
        } else if ((e instanceof NoSuchAlgorithmException) || (e instanceof NoSuchPaddingException)) {
            ckr = CKR_MECHANISM_INVALID;
        } else if (e instanceof InvalidKeySpecException) {
            ckr = CKR_ATTRIBUTE_VALUE_INVALID;
        }
        LunaCryptokiException failure = fail(e.getClass().getSimpleName() + ": " + e.getMessage(), ckr);
        failure.initCause(e);
        return failure;
    }

    private Sess session(int hSession) {
        Sess s = mSessions.get(hSession);
        if (s == null) {
            throw fail("No session " + hSession, CKR_SESSION_HANDLE_INVALID);
        }
        return s;
    }

    /** The session, for a call that needs the slot logged in. */
    private Sess use(int hSession) {
        Sess s = session(hSession);
        if (!mLoggedIn) {
            throw fail("Nobody is logged in", CKR_USER_NOT_LOGGED_IN);
        }
        return s;
    }

    private Obj object(int hObject) {
        Obj o = mObjects.get(hObject);
        if (o == null) {
            throw fail("No object " + hObject, CKR_OBJECT_HANDLE_INVALID);
        }
        return o;
    }

    private int store(Obj o) {
        mObjects.put(mNextObject, o);
        return mNextObject++;
    }

    /** The one token object that matches: its handle, -1 for none, -2 for several. */
    private int locate(Predicate<Obj> match) {
        int found = -1;
        for (Map.Entry<Integer, Obj> entry : mObjects.entrySet()) {
            if (entry.getValue().isToken() && match.test(entry.getValue())) {
                if (found != -1) {
                    return -2;
                }
                found = entry.getKey();
            }
        }
        return found;
    }

    private <T> T attribute(int hSession, int hObject, long attribute, Class<T> kind) {
        use(hSession);
        Obj o = object(hObject);
        if ((attribute == CKA_VALUE) && Boolean.FALSE.equals(o.attrs.get(CKA_EXTRACTABLE))) {
            throw fail("Value of object " + hObject + " is sensitive", CKR_ATTRIBUTE_SENSITIVE);
        }
        Object value = o.attrs.get(attribute);
        if (!kind.isInstance(value)) {
            throw fail("Object " + hObject + " has no attribute " + attribute, CKR_ATTRIBUTE_TYPE_INVALID);
        }
        return kind.cast(value);
    }

    /**
     * Any attribute of any object may be set here, CKA_CLASS included, and 0 is always returned;
     * PKCS#11 refuses to change CKA_CLASS once an object exists, or to turn CKA_EXTRACTABLE from
     * false to true.
     */
    private long setAttribute(int hSession, int hObject, long attribute, Object value) {
        use(hSession);
        object(hObject).attrs.put(attribute, value);
        return 0L;
    }

    /** A made key's value; DES keys get odd parity. */
    private static byte[] keyValue(long keyType, byte[] value) {
        return ((keyType == 19L) || (keyType == 20L) || (keyType == 21L)) ? LunaUtils.FixDESParity(value) : value;
    }

    private int secretObject(long keyType, byte[] value, boolean extractable) {
        Obj o = new Obj(4L);
        o.attrs.put(CKA_KEY_TYPE, keyType);
        o.attrs.put(CKA_VALUE, value);
        o.attrs.put(CKA_VALUE_LEN, (long) value.length);
        o.attrs.put(CKA_EXTRACTABLE, extractable);
        o.attrs.put(CKA_FINGERPRINT, sha1(value));
        return store(o);
    }

    /** A public or private key object, with the attributes of its kind. */
    private int keyObject(Key key, long keyType) {
        boolean isPublic = key instanceof PublicKey;
        Obj o = new Obj(isPublic ? 2L : 3L);
        o.key = key;
        o.attrs.put(CKA_KEY_TYPE, keyType);
        if (!isPublic) {
            o.attrs.put(CKA_EXTRACTABLE, false);
        }
        if (key instanceof RSAKey) {
            BigInteger modulus = ((RSAKey) key).getModulus();
            o.attrs.put(CKA_MODULUS, unsigned(modulus));
            o.attrs.put(CKA_MODULUS_BITS, (long) modulus.bitLength());
            if (key instanceof RSAPublicKey) {
                o.attrs.put(CKA_PUBLIC_EXPONENT, unsigned(((RSAPublicKey) key).getPublicExponent()));
            }
        } else if (key instanceof DSAKey) {
            o.attrs.put(CKA_PRIME, unsigned(((DSAKey) key).getParams().getP()));
            o.attrs.put(CKA_SUBPRIME, unsigned(((DSAKey) key).getParams().getQ()));
            o.attrs.put(CKA_BASE, unsigned(((DSAKey) key).getParams().getG()));
            if (isPublic) {
                o.attrs.put(CKA_VALUE, unsigned(((DSAPublicKey) key).getY()));
            }
        } else if (key instanceof DHKey) {
            o.attrs.put(CKA_PRIME, unsigned(((DHKey) key).getParams().getP()));
            o.attrs.put(CKA_BASE, unsigned(((DHKey) key).getParams().getG()));
            if (isPublic) {
                o.attrs.put(CKA_VALUE, unsigned(((DHPublicKey) key).getY()));
            }
        } else if (key instanceof ECKey) {
            ECParameterSpec params = ((ECKey) key).getParams();
            try {
                AlgorithmParameters encoder = AlgorithmParameters.getInstance("EC", SUN_EC);
                encoder.init(params);
                o.attrs.put(CKA_EC_PARAMS, encoder.getEncoded());
            } catch (GeneralSecurityException | IOException e) {
                throw fail("EC parameters: " + e.getMessage(), CKR_DOMAIN_PARAMS_INVALID);
            }
            if (isPublic) {
                // the uncompressed point 04 || X || Y
                int n = fieldBytes(params);
                ECPoint w = ((ECPublicKey) key).getW();
                byte[] point = new byte[1 + 2 * n];
                point[0] = 4;
                byte[] x = unsigned(w.getAffineX());
                byte[] y = unsigned(w.getAffineY());
                System.arraycopy(x, 0, point, 1 + n - x.length, x.length);
                System.arraycopy(y, 0, point, 1 + 2 * n - y.length, y.length);
                o.attrs.put(CKA_EC_POINT, point);
            }
        }
        o.attrs.put(CKA_FINGERPRINT, sha1(key.getEncoded()));
        return store(o);
    }

    private int[] keyPair(KeyPair pair, long keyType) {
        return new int[] {keyObject(pair.getPublic(), keyType), keyObject(pair.getPrivate(), keyType)};
    }

    /** A public (X.509) or private (PKCS#8) key of an RSA, DSA, DH or EC key type. */
    private static Key decodeKey(long objectClass, long keyType, byte[] encoded) {
        if ((keyType < 0L) || (keyType > 3L)) {
            throw fail("Key type " + keyType + " isn't public-key", CKR_KEY_TYPE_INCONSISTENT);
        }
        try {
            KeyFactory factory = KeyFactory.getInstance((String) KEY_FACTORIES[(int) keyType][0],
                    (Provider) KEY_FACTORIES[(int) keyType][1]);
            return (objectClass == 2L) ? factory.generatePublic(new X509EncodedKeySpec(encoded))
                    : factory.generatePrivate(new PKCS8EncodedKeySpec(encoded));
        } catch (GeneralSecurityException e) {
            throw error(e);
        }
    }

    private static PrivateKey privateKey(Obj o) {
        if (!(o.key instanceof PrivateKey)) {
            throw fail("Not a private key", CKR_KEY_TYPE_INCONSISTENT);
        }
        return (PrivateKey) o.key;
    }

    private static PublicKey publicKey(Obj o) {
        if (!(o.key instanceof PublicKey)) {
            throw fail("Not a public key", CKR_KEY_TYPE_INCONSISTENT);
        }
        return (PublicKey) o.key;
    }

    private static byte[] secretValue(Obj o) {
        if (o.objectClass() != 4L) {
            throw fail("Not a secret key", CKR_KEY_TYPE_INCONSISTENT);
        }
        return (byte[]) o.attrs.get(CKA_VALUE);
    }

    /** A software cipher for the mechanism, initialized with the key and the "Luna" parameters. */
    private Cipher newCipher(int jceMode, long mech, Obj o, byte[] params) {
        String transformation = CIPHERS.get(mech);
        if (transformation == null) {
            throw fail("Mechanism " + mech, CKR_MECHANISM_INVALID);
        }
        String[] parts = transformation.split("/");
        String family = parts[0];
        String mode = (parts.length > 1) ? parts[1] : "";
        long keyType = o.keyType();
        if ((keyType != CIPHER_KEY_TYPES.get(family)) && !(family.equals("DESede") && (keyType == 20L))) {
            throw fail("Key doesn't fit mechanism " + mech, CKR_KEY_TYPE_INCONSISTENT);
        }
        Key key;
        if (family.equals("RSA")) {
            if (o.key == null) {
                throw fail("Not an RSA key", CKR_KEY_TYPE_INCONSISTENT);
            }
            key = o.key;
        } else {
            byte[] value = secretValue(o);
            if (keyType == 20L) {
                // a two-key DESede key is K1 K2 K1
                value = Arrays.copyOf(value, 24);
                System.arraycopy(value, 0, value, 16, 8);
            }
            key = new SecretKeySpec(value, family);
        }
        try {
            ByteBuffer p = ByteBuffer.wrap(params);
            AlgorithmParameterSpec spec = null;
            byte[] aad = null;
            if (family.equals("RC2")) {
                int bits = p.getInt();
                spec = mode.equals("ECB") ? new RC2ParameterSpec(bits) : new RC2ParameterSpec(bits, take(p, p.get() & 0xff));
            } else if (family.equals("RC5")) {
                int rounds = p.getInt();
                int wordBits = p.getInt() * 8;
                spec = mode.equals("ECB") ? new RC5ParameterSpec(1, rounds, wordBits)
                        : new RC5ParameterSpec(1, rounds, wordBits, take(p, p.get() & 0xff));
            } else if ((mech == 9L) && (params.length > 0)) {
                // OAEP: hash, MGF, source type, source length, source
                String hash = DIGESTS.get((long) p.getInt());
                String mgf = MGFS.get((long) p.getInt());
                p.getInt();
                spec = new OAEPParameterSpec(hash, "MGF1", new MGF1ParameterSpec(mgf), new PSource.PSpecified(take(p, p.getInt())));
            } else if (mode.equals("GCM")) {
                byte[] iv = take(p, p.getInt());
                aad = take(p, p.getInt());
                spec = new GCMParameterSpec(p.getInt(), iv);
            } else if (!mode.equals("ECB") && !mode.isEmpty()) {
                spec = new IvParameterSpec(params);
            }
            Provider provider = (family.equals("ARIA") || family.equals("RC5")) ? BC : SUN_JCE;
            Cipher cipher = Cipher.getInstance(transformation, provider);
            cipher.init(jceMode, key, spec, mRandom);
            if ((aad != null) && (aad.length > 0)) {
                cipher.updateAAD(aad);
            }
            return cipher;
        } catch (GeneralSecurityException e) {
            throw error(e);
        } catch (RuntimeException e) {
            throw fail("Parameters of mechanism " + mech + ": " + e, CKR_MECHANISM_PARAM_INVALID);
        }
    }

    /** A sign (private or secret key) or verify (public key) operation. */
    private Op newSignOp(long mech, Obj o, byte[] params, boolean sign) {
        try {
            String hmac = HMACS.get(mech);
            if (hmac != null) {
                Mac mac = Mac.getInstance(hmac, SUN_JCE);
                mac.init(new SecretKeySpec(secretValue(o), hmac));
                return new Op(mac, null);
            }
            Object[] algorithm = SIGNATURES.get(mech);
            if (algorithm == null) {
                throw fail("Mechanism " + mech, CKR_MECHANISM_INVALID);
            }
            Signature signature = Signature.getInstance((String) algorithm[0], (Provider) algorithm[1]);
            if (mech == 13L) {
                // PSS: hash, MGF, salt length
                ByteBuffer p = ByteBuffer.wrap(params);
                String hash = DIGESTS.get((long) p.getInt());
                String mgf = MGFS.get((long) p.getInt());
                signature.setParameter(new PSSParameterSpec(hash, "MGF1", new MGF1ParameterSpec(mgf), p.getInt(), 1));
            }
            if (sign) {
                signature.initSign(privateKey(o), mRandom);
            } else {
                signature.initVerify(publicKey(o));
            }
            // the JDK's raw DSA takes 20-byte hashes only, so Bouncy Castle's signs, in DER
            return new Op(signature, (mech == 17L) ? ((DSAKey) o.key).getParams().getQ() : null);
        } catch (GeneralSecurityException e) {
            throw error(e);
        } catch (LunaCryptokiException e) {
            throw e;
        } catch (RuntimeException e) {
            throw fail("Parameters of mechanism " + mech + ": " + e, CKR_MECHANISM_PARAM_INVALID);
        }
    }

    private static Cipher cipherOp(Sess s) {
        if (s.cipher == null) {
            throw fail("No cipher operation", CKR_OPERATION_NOT_INITIALIZED);
        }
        return s.cipher;
    }

    private static Op signOp(Op op) {
        if (op == null) {
            throw fail("No sign or verify operation", CKR_OPERATION_NOT_INITIALIZED);
        }
        return op;
    }

    private static MessageDigest digestOp(Sess s) {
        if (s.digest == null) {
            throw fail("No digest operation", CKR_OPERATION_NOT_INITIALIZED);
        }
        return s.digest;
    }

    /** Writes a result at the offset and gives its length. */
    private static int copyOut(byte[] result, byte[] out, int offset) {
        if (result == null) {
            return 0;
        }
        if (result.length > out.length - offset) {
            throw fail("Output needs " + result.length + " bytes", CKR_BUFFER_TOO_SMALL);
        }
        System.arraycopy(result, 0, out, offset, result.length);
        return result.length;
    }

    private static byte[] take(ByteBuffer buffer, int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    private static int fieldBytes(ECParameterSpec params) {
        return (params.getCurve().getField().getFieldSize() + 7) / 8;
    }

    /** Unsigned big-endian bytes of a number. */
    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return ((bytes.length > 1) && (bytes[0] == 0)) ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1", SUN).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw error(e);
        }
    }
}
