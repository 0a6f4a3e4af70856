package com.rallelin.luna.provider.key;

import com.rallelin.luna.LunaAPI;
import com.rallelin.luna.LunaException;
import com.rallelin.luna.LunaSession;
import com.rallelin.luna.LunaSessionManager;
import com.rallelin.luna.LunaSlotManager;
import com.rallelin.luna.LunaTokenObject;

import java.math.BigInteger;
import java.security.Key;
import java.security.PrivateKey;

/**
 * A key held on the token.
 */
public abstract class LunaKey extends LunaTokenObject implements Key {
    static final long serialVersionUID = 0;

    /**
     * PKCS#11 key types, and the JCA names that map to them. The first name of each type is the
     * one its keys report.
     */
    private static final Object[][] KEY_TYPES = {
            {0L, "RSA"}, {1L, "DSA"}, {2L, "DH", "DiffieHellman"}, {3L, "EC", "ECDSA"},
            {16L, "GenericSecret"}, {17L, "RC2"}, {18L, "RC4", "ARCFOUR"}, {19L, "DES"}, {20L, "DES2"},
            {21L, "DESede", "DES3", "TripleDES"}, {25L, "RC5"}, {31L, "AES"}, {38L, "ARIA"}};

    protected LunaKey(int handle, int slot) {
        super(handle, slot);
    }

    public int GetKeyHandle() {
        return GetHandle();
    }

    /**
     * The JCA name of the key's type.
     */
    public String getAlgorithm() {
        long keyType = GetClassAndType()[1];
        for (Object[] type : KEY_TYPES) {
            if ((Long) type[0] == keyType) {
                return (String) type[1];
            }
        }
        throw new LunaException("Unknown key type " + keyType);
    }

    /**
     * The key type for a JCA algorithm name; HMAC key names give the generic secret type.
     */
    public static long GetKeyType(String algorithm) {
        if (algorithm.toUpperCase().startsWith("HMAC")) {
            return 16L;
        }
        for (Object[] type : KEY_TYPES) {
            for (int i = 1; i < type.length; i++) {
                if (((String) type[i]).equalsIgnoreCase(algorithm)) {
                    return (Long) type[0];
                }
            }
        }
        throw new LunaException("Unsupported key algorithm " + algorithm);
    }

    /**
     * A typed reference to the key with this handle on the logged-in slot.
     */
    public static LunaKey LocateKeyByHandle(long handle) {
        LunaSession session = LunaSessionManager.getSession();
        long[] classAndType;

        try {
            classAndType = GetAPI().GetObjectClassAndType(session.GetSessionHandle(), (int) handle);
        } finally {
            session.Free();
        }

        return MakeKey((int) handle, session.getSlot(), classAndType[0], classAndType[1]);
    }

    /**
     * Creates a software private key on the token as a session object.
     */
    public static LunaPrivateKey InjectPrivateKey(PrivateKey key) {
        long keyType = GetKeyType(key.getAlgorithm());
        int handle = CreateObject(3L, keyType, key.getEncoded());

        return (LunaPrivateKey) MakeKey(handle, LunaSlotManager.getInstance().getDefaultSlot(), 3L, keyType);
    }

    public static BigInteger AttributeToBigInteger(byte[] attribute) {
        return new BigInteger(1, attribute);
    }

    /**
     * The unsigned big-endian bytes of the value, as the token stores numbers.
     */
    public static byte[] BigIntegerToAttribute(BigInteger value) {
        byte[] bytes = value.toByteArray();
        if ((bytes.length > 1) && (bytes[0] == 0)) {
            byte[] unsigned = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, unsigned, 0, unsigned.length);
            return unsigned;
        }
        return bytes;
    }

    /**
     * Creates a session object on the logged-in slot and returns its handle.
     */
    protected static int CreateObject(long objectClass, long keyType, byte[] encoded) {
        LunaSession session = LunaSessionManager.getSession();

        try {
            return GetAPI().CreateObject(session.GetSessionHandle(), objectClass, keyType, encoded);
        } finally {
            session.Free();
        }
    }

    protected static LunaAPI GetAPI() {
        return LunaSlotManager.getInstance().getLunaAPI();
    }

    static LunaKey MakeKey(int handle, int slot, long objectClass, long keyType) {
        if (objectClass == 4L) {
            return new LunaSecretKey(handle, slot);
        }
        boolean isPublic = (objectClass == 2L);
        if ((objectClass == 2L) || (objectClass == 3L)) {
            if (keyType == 0L) {
                return isPublic ? new LunaPublicKeyRsa(handle, slot) : new LunaPrivateKeyRsa(handle, slot);
            } else if (keyType == 1L) {
                return isPublic ? new LunaPublicKeyDsa(handle, slot) : new LunaPrivateKeyDsa(handle, slot);
            } else if (keyType == 2L) {
                return isPublic ? new LunaPublicKeyDh(handle, slot) : new LunaPrivateKeyDh(handle, slot);
            } else if (keyType == 3L) {
                return isPublic ? new LunaPublicKeyECDsa(handle, slot) : new LunaPrivateKeyECDsa(handle, slot);
            }
        }
        throw new LunaException("Object " + handle + " is not a supported key (class " + objectClass + ", type " + keyType + ")");
    }
}
