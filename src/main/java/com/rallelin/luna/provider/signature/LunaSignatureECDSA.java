/*
 * ECDSA signing and verification on the token. Callers exchange signatures as a DER SEQUENCE of
 * two INTEGERs r and s, while the token works with r followed by s, each of fixed length.
 * Verification keys that are not Luna keys are converted from an ECPublicKey or an X509Key, and
 * plain ECPrivateKeys for signing go through LunaKey.InjectPrivateKey. EncodeSignature splits the
 * token output in half and wraps the two halves. DecodeSignature reverses this, padding each value
 * to the curve-order length read from the current key.
 */
package com.rallelin.luna.provider.signature;

import com.rallelin.luna.X509.AsnBase;
import com.rallelin.luna.X509.AsnInteger;
import com.rallelin.luna.X509.AsnSequence;
import com.rallelin.luna.X509.AsnSubjectPublicKeyInfo;
import com.rallelin.luna.provider.key.LunaKey;
import com.rallelin.luna.provider.key.LunaPrivateKey;
import com.rallelin.luna.provider.key.LunaPrivateKeyECDsa;
import com.rallelin.luna.provider.key.LunaPublicKey;
import com.rallelin.luna.provider.key.LunaPublicKeyECDsa;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

import sun.security.x509.X509Key;

public class LunaSignatureECDSA extends LunaSignature {
  public LunaSignatureECDSA() {
    // CKM_ECDSA
    super(4161L);
  }
  
  /**
   * Lets a caller choose another mechanism number, passed straight to LunaSignature.
   */
  public LunaSignatureECDSA(long mech) {
    super(mech);
  }
  
  protected void engineInitVerify(PublicKey key) throws InvalidKeyException 
  {
    
    // Keys from other providers are turned into Luna keys: an ECPublicKey from its point and curve
    // parameters, an X509Key by parsing its encoded SubjectPublicKeyInfo.
    if (!(key instanceof LunaPublicKey)) {
      if (key instanceof ECPublicKey) {
        ECPublicKey ecpub = (ECPublicKey)key;
        mKey = new LunaPublicKeyECDsa(ecpub.getW(), ecpub.getParams());
      }
      else if (key instanceof X509Key)
        mKey = (LunaKey)(new AsnSubjectPublicKeyInfo(((X509Key)key).getEncoded())).GetKey();
      else
        throw new InvalidKeyException("Invalid public key type: " + key.getClass());
    }
    else {
      // A Luna key of another algorithm is refused, so only LunaPublicKeyECDsa passes.
      if (!(key instanceof LunaPublicKeyECDsa)) {
        throw new InvalidKeyException("Invalid public key type: " + key.getClass());
      }
      mKey = (LunaKey)key;
    }
    // Resets the buffer so data from an earlier operation is not included.
    mByteArray = new byte[] {};
  }

  protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
    if (!(key instanceof LunaPrivateKey)) {
      if (!(key instanceof ECPrivateKey)) {
        throw new InvalidKeyException("Invalid private key type: " + key.getClass());
      }
      // A foreign EC private key is handed to LunaKey.InjectPrivateKey, and the LunaKey it returns
      // is used for signing.
      mKey = LunaKey.InjectPrivateKey(key);
    } 
    else {
      if (!(key instanceof LunaPrivateKeyECDsa)) {
        throw new InvalidKeyException("Invalid private key type: " + key.getClass());
      }
      mKey = (LunaKey) key;
    }
    mByteArray = new byte[] {};
  }

  protected byte[] EncodeSignature(byte[] sig, int offset, int length) throws SignatureException  
  {
    byte[] r, s;
    // The token output is r then s of equal length, so an odd length cannot be split; a 64-byte
    // output gives a 32-byte r and a 32-byte s.
    if (length % 2 != 0)
      throw new SignatureException("Unencoded ECDSA signature length incorrect: " + length);

    int rsLength = length / 2;
    r = new byte[rsLength];
    s = new byte[rsLength];
    System.arraycopy(sig, offset, r, 0, rsLength);
    System.arraycopy(sig, offset + rsLength, s, 0, rsLength);
    BigInteger rInt = LunaKey.AttributeToBigInteger(r);
    BigInteger sInt = LunaKey.AttributeToBigInteger(s);
    AsnBase[] rs = new AsnBase[2];
    rs[0] = new AsnInteger(rInt);
    rs[1] = new AsnInteger(sInt);
    AsnSequence seq = new AsnSequence(rs);
    return seq.getEncoded();
  }

  protected byte[] DecodeSignature(byte[] sig, int offset, int length) throws SignatureException 
  {
    AsnSequence rs = new AsnSequence(sig, offset, length);
    if (rs.GetSequenceSize() != 2) {
      // Not encoded, just return signature as is.
      byte[] newSig = new byte [length];
      System.arraycopy(sig, offset, newSig, 0, length);
      return newSig;
    }
    // Both items must be INTEGERs; any other two-item sequence is rejected.
    if (!(rs.GetItem(0) instanceof AsnInteger) || 
        !(rs.GetItem(1) instanceof AsnInteger))
      throw new SignatureException("Invalid ECDSA signature format");
    BigInteger rInt = ((AsnInteger)(rs.GetItem(0))).GetBigIntegerValue();   
    BigInteger sInt = ((AsnInteger)(rs.GetItem(1))).GetBigIntegerValue();
    byte[] r = LunaKey.BigIntegerToAttribute(rInt);
    byte[] s = LunaKey.BigIntegerToAttribute(sInt);

    // Make sure r and s are both as long as the curve order, as the token
    // takes them: a value with leading zero bytes comes out shorter. For
    // P-256, a 31-byte r and a 32-byte s give a 64-byte result.
    int rsLength = (((ECKey) mKey).getParams().getOrder().bitLength() + 7) / 8;
    // The casting of mKey to ECKey means a key must have been set by an init method; a value
    // longer than the order length cannot fit the fixed-width form and is refused.
    if (r.length > rsLength || s.length > rsLength)
      throw new SignatureException("R and S values are longer than the curve order");
    while (r.length < rsLength)
      r = addLeadingZero(r);
    while (s.length < rsLength)
      s = addLeadingZero(s);

    // Now convert to our usual concatenated format
    byte[] newSig = new byte[r.length + s.length];
    System.arraycopy(r, 0, newSig, 0, r.length);
    System.arraycopy(s, 0, newSig, r.length, s.length);
    return newSig;
  }
  
  /**
   * Returns a new array one byte longer with a zero in front; a 30-byte r and a 32-byte order take
   * two calls.
   */
  private byte[] addLeadingZero(byte[] arr) 
  {
    byte[] newArr = new byte[arr.length+1];
    newArr[0] = 0;
    System.arraycopy(arr, 0, newArr, 1, arr.length);
    return newArr;
  }
}
