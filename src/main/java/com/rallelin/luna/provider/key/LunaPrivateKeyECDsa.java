/*
 * EC private key on the token whose curve parameters are decoded from one attribute.
 */
package com.rallelin.luna.provider.key;

import java.security.interfaces.ECKey;
import java.security.spec.ECParameterSpec;

public class LunaPrivateKeyECDsa extends LunaPrivateKey implements ECKey {
    static final long serialVersionUID = 0;

    public LunaPrivateKeyECDsa(int handle, int slot) {
        super(handle, slot);
    }

    /**
     * Uses the same decoder as LunaPublicKeyECDsa and reads the attribute on every call.
     */
    public ECParameterSpec getParams() {
        return LunaPublicKeyECDsa.DecodeECParams(GetLargeAttribute(384L));
    }
}
