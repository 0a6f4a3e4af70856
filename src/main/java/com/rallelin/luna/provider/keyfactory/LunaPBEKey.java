package com.rallelin.luna.provider.keyfactory;

import javax.crypto.interfaces.PBEKey;

/**
 * A PBE key: the password only; salt and iteration count come with the
 * cipher's PBEParameterSpec.
 */
public class LunaPBEKey implements PBEKey {
    static final long serialVersionUID = 0;

    private final String mAlgorithm;
    private final char[] mPassword;

    public LunaPBEKey(String algorithm, char[] password) {
        mAlgorithm = algorithm;
        mPassword = password.clone();
    }

    public char[] getPassword() {
        return mPassword.clone();
    }

    public byte[] getSalt() {
        return null;
    }

    public int getIterationCount() {
        return 0;
    }

    public String getAlgorithm() {
        return mAlgorithm;
    }

    public String getFormat() {
        return "RAW";
    }

    /**
     * The low 8 bits of each password character, as PKCS#5 takes them.
     */
    public byte[] getEncoded() {
        byte[] encoded = new byte[mPassword.length];
        for (int i = 0; i < mPassword.length; i++) {
            encoded[i] = (byte) mPassword[i];
        }
        return encoded;
    }
}
