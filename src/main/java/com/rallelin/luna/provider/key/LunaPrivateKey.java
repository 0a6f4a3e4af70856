package com.rallelin.luna.provider.key;

import java.security.PrivateKey;

/**
 * A private key on the token; its value never leaves it, so it has no encoding.
 */
public abstract class LunaPrivateKey extends LunaKey implements PrivateKey {
    static final long serialVersionUID = 0;

    protected LunaPrivateKey(int handle, int slot) {
        super(handle, slot);
    }

    public String getFormat() {
        return null;
    }

    public byte[] getEncoded() {
        return null;
    }
}
