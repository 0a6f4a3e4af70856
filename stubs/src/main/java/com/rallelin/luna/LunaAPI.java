package com.rallelin.luna;

/**
 * STAND-IN for the HSM bridge (skeleton: the signatures that the callers use; bodies to come).
 */
public class LunaAPI {

    static LunaCryptokiException todo() {
        return new LunaCryptokiException("not yet", 0x70);
    }

    /** Writes value as 4 bytes, big-endian, at offset. */
    public static void EncodeInteger(byte[] out, int offset, int value) { throw todo(); }

    // slots, sessions, login
    public int[] GetSlotList() { throw todo(); }
    public int OpenSession(int slot) { throw todo(); }
    public void CloseSession(int hSession) { throw todo(); }
    public void Login(int hSession, long userType, String password) { throw todo(); }
    public void Logout(int hSession) { throw todo(); }

    // objects
    public int LocateKeyByAlias(int hSession, String alias) { throw todo(); }
    public int LocateKeyOnlyByAlias(int hSession, String alias) { throw todo(); }
    public int LocateKeyByFingerprint(int hSession, byte[] fingerprint, int length) { throw todo(); }
    public int[] FindObjects(int hSession, long objectClass) { throw todo(); }
    public boolean GetBooleanAttribute(int hSession, int hObject, long attribute) { throw todo(); }
    public long SetBooleanAttribute(int hSession, int hObject, long attribute, boolean value) { throw todo(); }
    public long GetSmallAttribute(int hSession, int hObject, long attribute) { throw todo(); }
    public long SetSmallAttribute(int hSession, int hObject, long attribute, long value) { throw todo(); }
    public byte[] GetLargeAttribute(int hSession, int hObject, long attribute) { throw todo(); }
    public long SetLargeAttribute(int hSession, int hObject, long attribute, byte[] value) { throw todo(); }
    public long[] GetObjectClassAndType(int hSession, int hObject) { throw todo(); }
    public String GetKeyAlias(int hSession, int hObject) { throw todo(); }
    public int AssignAlias(int hSession, int hObject, String alias, byte[] date) { throw todo(); }
    public void DeleteKey(int hSession, int hObject) { throw todo(); }
    /** Creates a session object: certificate DER, public X.509, private PKCS#8, secret raw. */
    public int CreateObject(int hSession, long objectClass, long keyType, byte[] encoded) { throw todo(); }

    // key generation and derivation
    public int GenerateSecretKey(int hSession, int keyBytes, long keyType, boolean extractable) { throw todo(); }
    public int[] GenerateRsaKeyPair(int hSession, long mech, int bits, byte[] publicExponent) { throw todo(); }
    public int[] GenerateDsaKeyPair(int hSession, byte[] p, byte[] q, byte[] g) { throw todo(); }
    public int[] GenerateDhKeyPair(int hSession, byte[] p, byte[] g, int l) { throw todo(); }
    public int[] GenerateECKeyPair(int hSession, byte[] ecParams) { throw todo(); }
    public int DeriveKey(int hSession, long mech, int hPrivate, byte[] peerPublic, long keyType, int keyBytes, boolean extractable) { throw todo(); }
    public int GeneratePbeKey(int hSession, long mech, char[] password, byte[] salt, int iterations, byte[] ivOut) { throw todo(); }

    // ciphers (mode 1 encrypt, 0 decrypt)
    public void CipherInit(int mode, int hSession, long mech, int hKey, byte[] params) { throw todo(); }
    public int CipherUpdate(int mode, int hSession, byte[] in, int inOffset, int inLength, byte[] out, int outOffset) { throw todo(); }
    public int CipherFinal(int mode, int hSession, byte[] out, int outOffset) { throw todo(); }
    public int Cipher(int mode, int hSession, byte[] in, int inOffset, int inLength, byte[] out, int outOffset) { throw todo(); }
    public byte[] WrapKey(int hSession, int hWrappingKey, long mech, byte[] params, int hKey) { throw todo(); }
    public long UnwrapKey(int hSession, int hUnwrappingKey, long mech, byte[] params, byte[] wrappedKey, long keyType, long keyClass) { throw todo(); }

    // signatures and MACs
    public void SignInit(int hSession, long mech, int hKey, byte[] params) { throw todo(); }
    public void SignUpdate(int hSession, byte[] in, int offset, int length) { throw todo(); }
    public int SignFinal(int hSession, byte[] out, int offset, int length) { throw todo(); }
    public void VerifyInit(int hSession, long mech, int hKey, byte[] params) { throw todo(); }
    public void VerifyUpdate(int hSession, byte[] in, int offset, int length) { throw todo(); }
    /** 1 when the signature is valid, else 0. */
    public int VerifyFinal(int hSession, byte[] signature, int offset, int length) { throw todo(); }

    // digests and random
    public void DigestInit(int hSession, long mech) { throw todo(); }
    public void DigestUpdate(int hSession, byte[] in, int offset, int length) { throw todo(); }
    public byte[] DigestFinal(int hSession) { throw todo(); }
    public void GenerateRandom(int hSession, byte[] out) { throw todo(); }
    public void SeedRandom(int hSession, byte[] seed) { throw todo(); }
}
