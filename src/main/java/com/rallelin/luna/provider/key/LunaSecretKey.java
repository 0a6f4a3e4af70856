package com.rallelin.luna.provider.key;

import com.rallelin.luna.LunaSlotManager;

import javax.crypto.SecretKey;

/**
 * A secret key on the token. Its value can be read only when the key is extractable.
 */
public class LunaSecretKey extends LunaKey implements SecretKey {
    static final long serialVersionUID = 0;

    public LunaSecretKey(int handle, int slot) {
        super(handle, slot);
    }

    /**
     * Creates a software secret key on the token as a session object.
     */
    public static LunaSecretKey InjectSecretKey(SecretKey key) {
        int handle = CreateObject(4L, GetKeyType(key.getAlgorithm()), key.getEncoded());
        return new LunaSecretKey(handle, LunaSlotManager.getInstance().getDefaultSlot());
    }

    public String getFormat() {
        return "RAW";
    }

    /**
     * The key's value, or null when the token keeps it sensitive.
     */
    public byte[] getEncoded() {
        // attribute 354 is CKA_EXTRACTABLE, 17 is CKA_VALUE
        if (!GetBooleanAttribute(354L)) {
            return null;
        }
        return GetLargeAttribute(17L);
    }
}
