package com.rallelin.luna.provider.signature;

import com.rallelin.luna.X509.AsnBase;
import com.rallelin.luna.X509.AsnInteger;
import com.rallelin.luna.X509.AsnSequence;
import com.rallelin.luna.provider.key.LunaKey;
import com.rallelin.luna.provider.key.LunaPrivateKey;
import com.rallelin.luna.provider.key.LunaPrivateKeyDsa;
import com.rallelin.luna.provider.key.LunaPublicKey;
import com.rallelin.luna.provider.key.LunaPublicKeyDsa;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;


/**
 * DSA on the token. The token works with r followed by s in equal halves, while callers see a
 * DER SEQUENCE of two INTEGERs. The no-argument form signs the data given as the hash.
 */
public class LunaSignatureDSA extends LunaSignature {
  public LunaSignatureDSA() {
    // CKM_DSA
    super(17L);
  }

  public LunaSignatureDSA(long mech) {
    super(mech);
  }

  protected void engineInitVerify(PublicKey key) throws InvalidKeyException
  {
    // Luna keys must be DSA keys; other DSA public keys are created on the token.
    if (key instanceof LunaPublicKey) {
      if (!(key instanceof LunaPublicKeyDsa)) {
        throw new InvalidKeyException("Invalid public key type: " + key.getClass());
      }
      mKey = (LunaKey)key;
    }
    else if (key instanceof DSAPublicKey) {
      DSAPublicKey dsapub = (DSAPublicKey)key;
      mKey = new LunaPublicKeyDsa(dsapub.getY(), dsapub.getParams());
    }
    else
      throw new InvalidKeyException("Invalid public key type: " + key.getClass());
    mByteArray = new byte[] {};
  }

  protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
    if (key instanceof LunaPrivateKey) {
      if (!(key instanceof LunaPrivateKeyDsa)) {
        throw new InvalidKeyException("Invalid private key type: " + key.getClass());
      }
      mKey = (LunaKey) key;
    }
    else if (key instanceof DSAPrivateKey) {
      // A software DSA private key is injected into the token before it can sign.
      mKey = (LunaKey)LunaKey.InjectPrivateKey(key);
    }
    else
      throw new InvalidKeyException("Invalid private key type: " + key.getClass());
    mByteArray = new byte[] {};
  }

  protected byte[] EncodeSignature(byte[] sig, int offset, int length) throws SignatureException
  {
    // r and s occupy equal halves: 40 bytes for a 160-bit Q give a 20-byte r and a 20-byte s.
    if (length % 2 != 0)
      throw new SignatureException("Unencoded DSA signature length incorrect: " + length);

    int rsLength = length / 2;
    byte[] r = new byte[rsLength];
    byte[] s = new byte[rsLength];
    System.arraycopy(sig, offset, r, 0, rsLength);
    System.arraycopy(sig, offset + rsLength, s, 0, rsLength);
    AsnBase[] rs = new AsnBase[2];
    rs[0] = new AsnInteger(LunaKey.AttributeToBigInteger(r));
    rs[1] = new AsnInteger(LunaKey.AttributeToBigInteger(s));
    return new AsnSequence(rs).getEncoded();
  }

  protected byte[] DecodeSignature(byte[] sig, int offset, int length) throws SignatureException
  {
    AsnSequence rs = new AsnSequence(sig, offset, length);
    if (rs.GetSequenceSize() != 2 || !(rs.GetItem(0) instanceof AsnInteger) ||
        !(rs.GetItem(1) instanceof AsnInteger))
      throw new SignatureException("Invalid DSA signature format");

    // r and s go to the token as halves of Q's length each, so leading zeros are put back.
    int rsLength = (((DSAKey)mKey).getParams().getQ().bitLength() + 7) / 8;
    byte[] newSig = new byte[2 * rsLength];
    for (int i = 0; i < 2; i++) {
      byte[] half =
          LunaKey.BigIntegerToAttribute(((AsnInteger)(rs.GetItem(i))).GetBigIntegerValue());
      if (half.length > rsLength)
        throw new SignatureException("Invalid DSA signature value");
      System.arraycopy(half, 0, newSig, (i + 1) * rsLength - half.length, half.length);
    }
    return newSig;
  }
}
