/*
 * Base for token-backed signature engines. All data given to update is buffered in memory, and
 * sign or verify then runs one init/update/final sequence on a session chosen for the key, using
 * the mechanism number passed to the constructor. Subclasses set mKey in their init methods and
 * supply EncodeSignature and DecodeSignature, which convert between the token's raw signature
 * bytes and the format callers exchange. On a token error the pending operation is finished
 * through complete before the exception propagates.
 */
package com.rallelin.luna.provider.signature;

import com.rallelin.luna.LunaAPI;
import com.rallelin.luna.LunaCryptokiException;
import com.rallelin.luna.LunaSession;
import com.rallelin.luna.LunaSessionManager;
import com.rallelin.luna.LunaSlotManager;
import com.rallelin.luna.provider.key.LunaKey;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.ProviderException;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

public abstract class LunaSignature extends SignatureSpi {

  /**
   * Message bytes gathered since the last reset; each update grows it by copying into a new array.
   */
  protected byte[] mByteArray;
  protected LunaKey mKey;
  protected long mMechType;
  protected AlgorithmParameters mAlgParams;
  /**
   * Records whether the last started operation was signing, so complete can finish it with
   * SignFinal or VerifyFinal.
   */
  protected boolean mIsSign;
  protected boolean mOperationActive;
  protected LunaAPI lunaAPI = LunaSlotManager.getInstance().getLunaAPI();
  /**
   * Mechanism parameter bytes passed to every SignInit and VerifyInit call; this class leaves them
   * empty.
   */
  protected byte[] params = new byte[0];

  /*
   * Constructor
   */
  public LunaSignature(long mechType) {
    mMechType = mechType;

    mOperationActive = false;
    mAlgParams = null;
    mByteArray = new byte[] {};
  }

  /**
   * @param lsession
   */
  protected void complete(LunaSession lsession) {
    // With a null session there is nothing to finish on the token, and only the buffer is reset.
    if (lsession != null) {
      try {
        if (this.mIsSign) {
          byte[] dummy = new byte[512];
          lunaAPI.SignFinal(lsession.GetSessionHandle(), dummy, 0, dummy.length);
        } else {
          lunaAPI.VerifyFinal(lsession.GetSessionHandle(), new byte[] {}, 0, 0);
        }
      } catch (Exception e) {
        // Errors while finishing the pending operation are ignored.
      }
    }
    mByteArray = new byte[] {};
  }

  /*
   * The following are SignatureSpi methods.
   */

  protected void engineUpdate(byte input) throws SignatureException {
    byte[] in = { input };
    engineUpdate(in, 0, 1);
  }

  /*
   * Data is buffered here and signed or verified in one go.
   */
  protected void engineUpdate(byte[] input, int offset, int len) throws SignatureException {
    // Each call allocates old length plus len and copies both parts; for example, a 3-byte buffer
    // plus 5 new bytes gives an 8-byte array.
    byte[] newByteArray = new byte[len + mByteArray.length];

    if (mByteArray.length > 0) {
      System.arraycopy(mByteArray, 0, newByteArray, 0, mByteArray.length);
      System.arraycopy(input, offset, newByteArray, mByteArray.length, len);
    } else {
      System.arraycopy(input, offset, newByteArray, 0, len);
    }
    mByteArray = newByteArray;
  }

  protected byte[] engineSign() throws SignatureException, ProviderException {
    // Signs into a 600-byte scratch array, then trims the result to the byte count engineSign
    // reports.
    byte[] buffer = new byte[600];
    int len = engineSign(buffer, 0, buffer.length);
    byte[] rval = new byte[len];
    System.arraycopy(buffer, 0, rval, 0, len);
    return rval;
  }

  protected int engineSign(byte[] outbuf, int offset, int len) throws
      SignatureException, ProviderException {
    byte[] rawSig = new byte[512];
    int bytesWritten = 0;
    LunaSession lsession = null;

    // The session is looked up for mKey, so an init method must have set the key first.
    lsession = LunaSessionManager.getSession(mKey);
    mIsSign = true;
    try {
      int sessionHandle = lsession.GetSessionHandle();
      lunaAPI.SignInit(sessionHandle, mMechType, mKey.GetKeyHandle(), params);
      lunaAPI.SignUpdate(sessionHandle, mByteArray, 0, mByteArray.length);
      // SignFinal reports how many raw bytes went into rawSig, and only that prefix is encoded.
      bytesWritten = lunaAPI.SignFinal(sessionHandle, rawSig, 0, rawSig.length);
    } catch (LunaCryptokiException ex) {
      // Finish the pending operation before rethrowing
      complete(lsession);
      throw ex;
    } finally {
      lsession.Free();
    }

    /* Potential fixup for certain signature types such as DSA */
    byte[] sig = EncodeSignature(rawSig, 0, bytesWritten);
    // This check runs after the token has signed, and it throws before the buffer reset below, so
    // a too-short output buffer leaves the buffered message in place.
    if (len < sig.length) {
      throw new SignatureException("Buffer too short: " + len + " bytes provided, "
          + sig.length + " bytes required");
    }

    /** Copy encoded signature into output buffer */
    System.arraycopy(sig, 0, outbuf, offset, sig.length);

    mByteArray = new byte[] {};

    return sig.length;
  }

  protected boolean engineVerify(byte[] sig) throws SignatureException, ProviderException {
    return engineVerify(sig, 0, sig.length);
  }

  protected boolean engineVerify(byte[] sigBuf, int offset, int len) throws SignatureException,
      ProviderException {
    int rval = 0;
    LunaSession lsession = null;

    // The signature is decoded to the token's raw form before a session is taken, so a malformed
    // encoding fails without touching the token.
    byte[] realSig = DecodeSignature(sigBuf, offset, len);
    lsession = LunaSessionManager.getSession(mKey);
    mIsSign = false;
    try {
      int sessionHandle = lsession.GetSessionHandle();
      lunaAPI.VerifyInit(sessionHandle, mMechType, mKey.GetKeyHandle(), params);
      lunaAPI.VerifyUpdate(sessionHandle, mByteArray, 0, mByteArray.length);
      rval = lunaAPI.VerifyFinal(sessionHandle, realSig, 0, realSig.length);
    } catch (LunaCryptokiException ex) {
      // Finish the pending operation before rethrowing
      complete(lsession);
      throw ex;
    } finally {
      lsession.Free();
    }

    // As after a signature, the next verification starts empty.
    mByteArray = new byte[] {};

    // Only a VerifyFinal result of 1 counts as a valid signature.
    return (rval == 1);
  }

  /**
   * Parameter specs are accepted and ignored.
   */
  protected void engineSetParameter(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException
  {
  }

  /**
   * Named parameters are accepted and ignored.
   */
  protected void engineSetParameter(String param, Object value) throws InvalidParameterException
  {
  }

  /**
   * Returns mAlgParams, which this class sets only to null, in the constructor.
   */
  protected AlgorithmParameters engineGetParameters() {
    return mAlgParams;
  }

  protected Object engineGetParameter(String param) throws InvalidParameterException {
    return null;
  }

  /**
   * Converts count bytes of raw token output starting at offset into the signature format returned
   * to callers.
   */
  protected abstract byte[] EncodeSignature(byte[] rawSig, int offset, int length) throws SignatureException;

  /**
   * Converts a caller-supplied signature back into the raw bytes the token verifies against.
   */
  protected abstract byte[] DecodeSignature(byte[] encodedSig, int offset, int length) throws SignatureException;


}
