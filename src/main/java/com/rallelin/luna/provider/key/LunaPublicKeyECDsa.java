/*
 * Represents an EC public key stored on the token, bound to an existing handle or created from a
 * point and curve in the default slot. getW splits the stored point bytes into affine coordinates,
 * and getParams turns the stored curve encoding into an ECParameterSpec through SunEC; GetKeySpec
 * joins both, reading the token on each call.
 */
package com.rallelin.luna.provider.key;

import com.rallelin.luna.LunaException;
import com.rallelin.luna.LunaSlotManager;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.KeySpec;
import java.util.Arrays;

public class LunaPublicKeyECDsa extends LunaPublicKey implements ECPublicKey {
    static final long serialVersionUID = 0;

    public LunaPublicKeyECDsa(int handle, int slot) {
        super(handle, slot);
    }

    /**
     * Creates the public key on the token.
     */
    public LunaPublicKeyECDsa(ECPoint w, ECParameterSpec params) {
        super(CreateObject(2L, 3L, EncodeX509("EC", new ECPublicKeySpec(w, params))),
                LunaSlotManager.getInstance().getDefaultSlot());
    }

    /**
     * The point from CKA_EC_POINT, an uncompressed point (0x04, X, Y).
     */
    public ECPoint getW() {
        byte[] point = GetLargeAttribute(385L);
        // The leading byte is skipped and the rest split evenly: a 65-byte point gives half = 32,
        // X from bytes 1 to 32 and Y from bytes 33 to 64.
        int half = (point.length - 1) / 2;
        return new ECPoint(AttributeToBigInteger(Arrays.copyOfRange(point, 1, 1 + half)),
                AttributeToBigInteger(Arrays.copyOfRange(point, 1 + half, point.length)));
    }

    public ECParameterSpec getParams() {
        return DecodeECParams(GetLargeAttribute(384L));
    }

    protected KeySpec GetKeySpec() {
        return new ECPublicKeySpec(getW(), getParams());
    }

    /**
     * The curve named by the DER object identifier of CKA_EC_PARAMS.
     */
    static ECParameterSpec DecodeECParams(byte[] ecParams) {
        try {
            AlgorithmParameters params = AlgorithmParameters.getInstance("EC", "SunEC");
            params.init(ecParams);
            return params.getParameterSpec(ECParameterSpec.class);
        } catch (GeneralSecurityException | java.io.IOException e) {
            // Checked decoding and I/O failures become an unchecked LunaException, so getParams
            // and GetKeySpec declare no exceptions.
            throw new LunaException("Couldn't decode EC parameters", e);
        }
    }
}
