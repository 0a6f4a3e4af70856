package com.rallelin.luna.X509;

import com.rallelin.luna.LunaException;
import com.rallelin.luna.provider.key.LunaPublicKeyECDsa;
import com.rallelin.luna.provider.key.LunaPublicKeyRsa;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * ASN.1 SubjectPublicKeyInfo, the X.509 encoding of a public key, read to put the key on the token.
 */
public class AsnSubjectPublicKeyInfo extends AsnBase {
    /**
     * @param encodedValue
     *            The DER-encoded SubjectPublicKeyInfo.
     */
    public AsnSubjectPublicKeyInfo(byte[] encodedValue) {
        int[] header = DecodeHeader(encodedValue, 0, encodedValue.length);

        mTag = header[0];
        mValue = Arrays.copyOfRange(encodedValue, header[1], header[1] + header[2]);
    }

    /**
     * The key as a Luna public key created on the token: RSA or EC.
     */
    public PublicKey GetKey() {
        X509EncodedKeySpec spec = new X509EncodedKeySpec(getEncoded());

        try {
            PublicKey key;
            try {
                key = KeyFactory.getInstance("RSA", "SunRsaSign").generatePublic(spec);
            } catch (InvalidKeySpecException notRsa) {
                key = KeyFactory.getInstance("EC", "SunEC").generatePublic(spec);
            }

            if (key instanceof RSAPublicKey) {
                RSAPublicKey rsaKey = (RSAPublicKey) key;
                return new LunaPublicKeyRsa(rsaKey.getPublicExponent(), rsaKey.getModulus());
            }
            ECPublicKey ecKey = (ECPublicKey) key;
            return new LunaPublicKeyECDsa(ecKey.getW(), ecKey.getParams());
        } catch (GeneralSecurityException e) {
            throw new LunaException("Unsupported SubjectPublicKeyInfo", e);
        }
    }
}
