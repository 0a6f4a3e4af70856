/*
 * Hashes the message with a MessageDigest from LunaProvider. The hash is then wrapped in a DER
 * DigestInfo (an algorithm identifier with NULL parameters, then an octet string holding the
 * digest), which is signed or verified with mechanism 1 through lunaAPI on a session from
 * LunaSessionManager. The init methods choose the key through the superclass, record mIsSign,
 * create a fresh digest and set mOperationActive. engineUpdate feeds the digest and re-runs the
 * matching init when a previous sign or verify has ended. Sign and verify clear mOperationActive
 * before the final call and free the session in finally. On a Cryptoki error they call complete
 * with the session and rethrow.
 */
package com.rallelin.luna.provider.signature;

import com.rallelin.luna.LunaCryptokiException;
import com.rallelin.luna.LunaException;
import com.rallelin.luna.LunaSession;
import com.rallelin.luna.LunaSessionManager;
import com.rallelin.luna.X509.AsnAlgorithmIdentifier;
import com.rallelin.luna.X509.AsnBase;
import com.rallelin.luna.X509.AsnNull;
import com.rallelin.luna.X509.AsnOctetString;
import com.rallelin.luna.X509.AsnSequence;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SignatureException;

public class LunaSignatureRSAWithDigest
    extends LunaSignatureRSA
{
    /**
     * Replaced on every init, so hash state never carries over from one operation to the next.
     */
    protected MessageDigest mDigest;
    protected String mDigMechType;
	/**
	 * Not used by this class, which keeps its session in a local variable; the PSS subclass stores
	 * its session here.
	 */
	protected LunaSession mSession;
    
    /**
     * The digest name is used both for MessageDigest.getInstance and for the
     * DigestInfo algorithm identifier.
     */
    public LunaSignatureRSAWithDigest(String inDigestName)
    {
        super();
        
        mDigMechType = inDigestName;
        mKey = null;
        mDigest = null;
        // Starts inactive, so a sign, verify or update before any init takes the re-init path.
        mOperationActive = false;
        mSession = null;
    }
    
    protected void engineInitVerify(PublicKey inPublicKey)
        throws InvalidKeyException, ProviderException
    {
        if (mOperationActive)
        {
            // digest() is called only to reset the digest, and its result is discarded. The new
            // digest created below replaces this instance anyway.
            mDigest.digest();  // Abort the current digest operation
        }
    	super.engineInitVerify(inPublicKey);
        mIsSign = false;
        
        try
        {
            // A new instance for each init keeps partial data from an earlier message out of this
            // one.
            mDigest = MessageDigest.getInstance(mDigMechType, "LunaProvider");
        }
        catch (NoSuchAlgorithmException e)
        {
            throw(new LunaException("Couldn't find "+mDigMechType+" instance", e));
        }
        catch (NoSuchProviderException e)
        {
            throw(new LunaException("Couldn't find Luna provider", e));
        }
        // Set last, after key selection and digest creation have both succeeded, so a failed init
        // leaves the flag as it was.
        mOperationActive = true;
    }
        
    protected void engineInitSign(PrivateKey inPrivateKey)
        throws InvalidKeyException, ProviderException
    {
        if (mOperationActive)
        {
            // A pending operation is handed to the base class's complete, with no session, before
            // the key is replaced.
            complete(null);
        }
    	super.engineInitSign(inPrivateKey);
        mIsSign = true;
        
        try
        {
            mDigest = MessageDigest.getInstance(mDigMechType, "LunaProvider");
        }
        catch (NoSuchAlgorithmException aException)
        {
            throw(new LunaException("Couldn't find "+mDigMechType+" instance", aException));
        }
        catch (NoSuchProviderException aException)
        {
            throw(new LunaException("Couldn't find LunaJCA provider", aException));
        }
        mOperationActive = true;
    }
        
    protected void engineUpdate(byte[] inData, int inOffset, int inLength)
        throws SignatureException
    {
        // A finished sign or verify leaves mOperationActive false, so the next update re-runs the
        // init that matches mIsSign with the stored key. This gives a fresh digest for a new
        // message.
        if (!mOperationActive)
        {
            try
            {
                if (mIsSign)
                    engineInitSign((PrivateKey) mKey);
                else
                    engineInitVerify((PublicKey) mKey);
            }
            catch(InvalidKeyException e)
            {
                throw(new SignatureException("Invalid key during re-init", e));
            }
        }
        mDigest.update(inData, inOffset, inLength);
    }

    protected int engineSign(byte[] toReturn, int inOffset, int inLength)
        throws SignatureException, ProviderException
    {
        if (!mOperationActive)
        {
            try
            {
                engineInitSign((PrivateKey) mKey);
            }
            catch(InvalidKeyException e)
            {
                throw(new SignatureException(e.getMessage()+" (during re-init)."));
            }
        }
    	// Fixed 512-byte buffer whose length is passed to SignFinal; 512 bytes holds the signature
    	// of a 4096-bit modulus.
    	byte[] lOutput = new byte[512];
        int lOutputSize = 0;
        
        // digest() returns the hash and resets the digest object.
        byte[] lDigest = mDigest.digest();
    	// The token signs this DER structure, not the raw hash. For SHA256, the octet string
    	// carries the 32-byte digest after the SHA256 algorithm identifier.
    	byte[] lHeader = new AsnSequence(new AsnBase[] {
				AsnAlgorithmIdentifier.GetInstance(mDigMechType, new AsnNull()),
				AsnOctetString.ConstructOctetString(lDigest)
				}).getEncoded();

        // Stays empty when no parameters were set; otherwise the parameters' "Luna" encoding is
        // sent with SignInit.
        byte[] lAlgParamBytes = new byte[0];
        if (mAlgParams != null)
        {
        	try
			{
				lAlgParamBytes =  mAlgParams.getEncoded("Luna");
			}
			catch (IOException e)
			{
				throw(new LunaException("Unexpected IOException"));
			}
        }

		// The session comes from the key, and the finally block frees it whether signing succeeds
		// or throws.
		LunaSession lSession = LunaSessionManager.getSession(mKey); 
		try
		{
			int lSessionHandle = lSession.GetSessionHandle();
			// Mechanism 1 is always used here, whatever mDigMechType is, because hashing and
			// DigestInfo encoding have already been done in this class.
			lunaAPI.SignInit(lSessionHandle, 1L, mKey.GetKeyHandle(), lAlgParamBytes);
			lunaAPI.SignUpdate(lSessionHandle, lHeader, 0, lHeader.length);
			// Cleared before SignFinal, so even if SignFinal fails, the next update or sign starts
			// with a fresh init.
			mOperationActive = false;
			lOutputSize = lunaAPI.SignFinal(lSessionHandle, lOutput, 0, lOutput.length);
		}
		catch (LunaCryptokiException e)
		{
			// The base class's complete gets the session before the Cryptoki error is rethrown;
			// the finally block still frees the session afterwards.
			complete(lSession);
			throw(e);
		}
		finally
		{
			lSession.Free();
		}

        // Trims the 512-byte buffer to lOutputSize; for example, 256 bytes for a 2048-bit key.
        byte[] lEncoded = EncodeSignature(lOutput, 0, lOutputSize);
        
        // The size check runs after the token has signed. A short buffer therefore loses the
        // signature, and the operation is already inactive.
        if (inLength < lEncoded.length)
            throw(new SignatureException("Buffer too short; "+lEncoded.length+" expected, "+inLength+" provided"));
        
        System.arraycopy(lEncoded, 0, toReturn, inOffset, lEncoded.length);
        
        return lEncoded.length;
    }

    protected boolean engineVerify(byte[] inEncodedSignature, int inOffset, int inLength)
        throws SignatureException, ProviderException
    {
        if (!mOperationActive) {
            try
            {
                engineInitVerify((PublicKey) mKey);
            }
            catch(InvalidKeyException e)
            {
                throw(new SignatureException("Invalid key during re-init", e));
            }
        }
        

        // Builds the same DigestInfo as engineSign, so sign and verify agree on the bytes covered
        // by the signature.
        byte[] lDigest = mDigest.digest();
    	byte[] lHeader = new AsnSequence(new AsnBase[] {
				AsnAlgorithmIdentifier.GetInstance(mDigMechType, new AsnNull()),
				AsnOctetString.ConstructOctetString(lDigest)
				}).getEncoded();

        byte[] lAlgParamBytes = new byte[0];
        if (mAlgParams != null)
        {
        	try
			{
				lAlgParamBytes =  mAlgParams.getEncoded("Luna");
			}
			catch (IOException e)
			{
				throw(new LunaException("Unexpected IOException", e));
			}
        }

        // The caller's signature slice is copied (or decoded by a subclass) before the session is
        // opened.
        byte[] lSignature = DecodeSignature(inEncodedSignature, inOffset, inLength);

		LunaSession lSession = LunaSessionManager.getSession(mKey); 
		try {
			int lSessionHandle = lSession.GetSessionHandle();
			lunaAPI.VerifyInit(lSessionHandle, 1L, mKey.GetKeyHandle(), lAlgParamBytes);
			lunaAPI.VerifyUpdate(lSessionHandle, lHeader, 0, lHeader.length);
			mOperationActive = false;
			// Only a VerifyFinal result of 1 counts as a match; any other value returns false.
			return(lunaAPI.VerifyFinal(lSessionHandle, lSignature, 0, lSignature.length) == 1);
		}
		catch (LunaCryptokiException e)
		{
			complete(lSession);
			throw(e);
		}
		finally
		{
			lSession.Free();
		}
    }
}
