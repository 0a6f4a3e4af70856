package com.rallelin.luna;

/**
 * A failure reported by the token, carrying its CKR return code.
 */
public class LunaCryptokiException extends LunaException {
    static final long serialVersionUID = 0;

    private final int mCKRValue;

    public LunaCryptokiException(String message, int ckrValue) {
        super(message + " (CKR 0x" + Integer.toHexString(ckrValue) + ")");
        mCKRValue = ckrValue;
    }

    public int GetCKRValue() {
        return mCKRValue;
    }
}
