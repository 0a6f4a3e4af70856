package com.rallelin.luna.provider.keyagree;

import com.rallelin.luna.provider.key.LunaKey;
import com.rallelin.luna.provider.key.LunaPrivateKey;
import com.rallelin.luna.provider.key.LunaPrivateKeyECDsa;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;

/**
 * Elliptic curve Diffie-Hellman key agreement on the token (CKM_ECDH1_DERIVE); the peer's value
 * is its uncompressed point.
 */
public class LunaKeyAgreementEcDh extends LunaKeyAgreement {

    public LunaKeyAgreementEcDh() {
        super(4176L); // CKM_ECDH1_DERIVE
    }

    protected LunaKey TranslatePrivateKey(Key key) throws InvalidKeyException {
        if (key instanceof LunaPrivateKey) {
            if (key instanceof LunaPrivateKeyECDsa) {
                return (LunaKey) key;
            }
        } else if (key instanceof ECPrivateKey) {
            return LunaKey.InjectPrivateKey((ECPrivateKey) key);
        }
        throw new InvalidKeyException("Invalid private key type: " + key.getClass());
    }

    /**
     * 0x04, then X and Y each padded to the size of the field.
     */
    protected byte[] GetPeerPublicValue(Key key) throws InvalidKeyException {
        if (!(key instanceof ECPublicKey)) {
            throw new InvalidKeyException("Invalid public key type: " + key.getClass());
        }
        ECPublicKey publicKey = (ECPublicKey) key;
        int size = (publicKey.getParams().getCurve().getField().getFieldSize() + 7) / 8;
        ECPoint w = publicKey.getW();
        byte[] point = new byte[1 + 2 * size];
        point[0] = 4;
        PutCoordinate(w.getAffineX(), point, 1, size);
        PutCoordinate(w.getAffineY(), point, 1 + size, size);
        return point;
    }

    /**
     * The secret is the X coordinate of the shared point, as long as the field.
     */
    protected int SecretLength() {
        return (((LunaPrivateKeyECDsa) mKey).getParams().getCurve().getField().getFieldSize() + 7) / 8;
    }

    /**
     * Writes the coordinate right-aligned in size bytes at offset.
     */
    private static void PutCoordinate(BigInteger coordinate, byte[] out, int offset, int size) {
        byte[] bytes = LunaKey.BigIntegerToAttribute(coordinate);
        System.arraycopy(bytes, 0, out, offset + size - bytes.length, bytes.length);
    }
}
