package com.rallelin.luna.provider.signature;

import com.rallelin.luna.LunaException;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SignatureException;

/**
 * Hashes in software through LunaProvider and signs or verifies the hash with ECDSA (mechanism
 * 4161) on the token.
 */
public class LunaSignatureECDSAWithDigest extends LunaSignatureECDSA {
  protected MessageDigest mDigest;
  protected String mDigMechType;

  /**
   * digest is a digest name for MessageDigest.getInstance.
   */
  public LunaSignatureECDSAWithDigest(String digest) {
    super();
    mDigMechType = digest;
    mDigest = null;
  }

  protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
    super.engineInitVerify(key);
    mIsSign = false;
    mDigest = GetDigest();
  }

  protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
    super.engineInitSign(key);
    mIsSign = true;
    mDigest = GetDigest();
  }

  protected void engineUpdate(byte[] input, int offset, int len) throws SignatureException {
    mDigest.update(input, offset, len);
  }

  /**
   * The hash becomes the data that LunaSignature sends to the token; digest() also resets the
   * digest for the next signature.
   */
  protected int engineSign(byte[] outbuf, int offset, int len) throws SignatureException,
      ProviderException {
    mByteArray = mDigest.digest();
    return super.engineSign(outbuf, offset, len);
  }

  protected boolean engineVerify(byte[] sigBuf, int offset, int len) throws SignatureException,
      ProviderException {
    mByteArray = mDigest.digest();
    return super.engineVerify(sigBuf, offset, len);
  }

  /**
   * A new MessageDigest on every init, so no state carries over from an earlier operation.
   */
  private MessageDigest GetDigest() {
    try {
      return MessageDigest.getInstance(mDigMechType, "LunaProvider");
    } catch (NoSuchAlgorithmException e) {
      throw new LunaException("Couldn't find " + mDigMechType + " instance", e);
    } catch (NoSuchProviderException e) {
      throw new LunaException("Couldn't find Luna provider", e);
    }
  }
}
