/*
 * RSA-PSS variant of the digesting signer. The message is hashed in a MessageDigest as in the
 * parent, but the raw digest, not a DigestInfo, is passed to mechanism 13 along with a 12-byte
 * parameter block. If no parameters were set, getParamBytes lazily creates LunaProvider "PSS"
 * AlgorithmParameters with a salt length of 0; engineSetParameter creates or replaces them.
 * encodePSSParameters maps mDigMechType to a hash mechanism code and an MGF code and appends the
 * 4-byte salt encoding. Each sign or verify holds its session in mSession and sets it back to null
 * after a successful call.
 */
package com.rallelin.luna.provider.signature;

import com.rallelin.luna.LunaAPI;
import com.rallelin.luna.LunaCryptokiException;
import com.rallelin.luna.LunaException;
import com.rallelin.luna.LunaSessionManager;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PSSParameterSpec;

public class LunaSignatureRSAWithDigestandPSS
	extends LunaSignatureRSAWithDigest 
{
    public LunaSignatureRSAWithDigestandPSS(String inDigestName)
    {
    	super(inDigestName);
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
                throw(new SignatureException("Invalid key during re-init", e));
            }
        }

        // Same fixed 512-byte output buffer as the parent, enough for a 4096-bit modulus.
        byte[] lOutput = new byte[512];
        int lOutputSize = 0;

        // The raw hash goes straight to the token; unlike the parent, there is no DigestInfo
        // wrapping.
        byte[] lDigest = mDigest.digest();

		// Stored in the field so the catch and finally blocks can reach it; getParamBytes runs
		// inside the try, so its failures still free the session.
		mSession = LunaSessionManager.getSession(mKey); 
		try
		{
			// 13 = CKM_RSA_PKCS_PSS; the digest is computed here, the token applies PSS padding
			lunaAPI.SignInit(mSession.GetSessionHandle(), 13L, mKey.GetKeyHandle(), getParamBytes());
			lunaAPI.SignUpdate(mSession.GetSessionHandle(), lDigest, 0, lDigest.length);
			// Cleared before the final call, so a failure there still forces a fresh init on the
			// next use.
			mOperationActive = false;
			lOutputSize = lunaAPI.SignFinal(mSession.GetSessionHandle(), lOutput, 0, lOutput.length);
		}
		catch (LunaCryptokiException e)
		{
			complete(mSession);
			throw(e);
		}
		finally
		{
			mSession.Free();
		}

		// Runs only on success; the field is cleared once the session has been freed.
		mSession = null;
		
        byte[] lEncoded = EncodeSignature(lOutput, 0, lOutputSize);

        // Checked after signing, so a short buffer discards a signature the token has already
        // produced.
        if (inLength < lEncoded.length)
            throw(new SignatureException("Buffer too short; "+lEncoded.length+" expected, "+inLength+" provided"));
        
        System.arraycopy(lEncoded, 0, toReturn, inOffset, lEncoded.length);
        
        return lEncoded.length;
    }

    protected boolean engineVerify(byte[] inEncodedSignature, int inOffset, int inLength)
    	throws SignatureException, ProviderException
    {
        if (!mOperationActive)
        {
            try
            {
                engineInitVerify((PublicKey) mKey);
            }
            catch(InvalidKeyException e)
            {
                throw(new SignatureException("Invalid key during re-init", e));
            }
        }
        
        // digest() also resets the digest, and the operation then ends with VerifyFinal.
        byte[] lDigest = mDigest.digest();

        byte[] lSignature = DecodeSignature(inEncodedSignature, inOffset, inLength);
        
        int lResult;
		mSession = LunaSessionManager.getSession(mKey); 
		try
		{
			lunaAPI.VerifyInit(mSession.GetSessionHandle(), 13L, mKey.GetKeyHandle(), getParamBytes());
			lunaAPI.VerifyUpdate(mSession.GetSessionHandle(), lDigest, 0, lDigest.length);
			mOperationActive = false;
			// The result is kept and compared after the finally block, so the session is freed
			// before returning.
			lResult = lunaAPI.VerifyFinal(mSession.GetSessionHandle(), lSignature, 0, lSignature.length);
		}
		catch (LunaCryptokiException e)
		{
			complete(mSession);
			throw(e);
		}
		finally
		{
			mSession.Free();
		}

		mSession = null;

		// Only 1 means the signature matched.
		return(lResult == 1);
    }
    
    /**
     * Builds the parameter bytes sent to SignInit and VerifyInit. The created defaults are stored
     * in mAlgParams, so later calls reuse them unless engineSetParameter replaces them.
     */
    private byte[] getParamBytes()
    	throws SignatureException
    {
        byte lParamBytes[] = new byte[0];
        
        if (mAlgParams == null)
        {
        	try
        	{
        		mAlgParams =  AlgorithmParameters.getInstance("PSS", "LunaProvider");
        	}
        	catch (NoSuchAlgorithmException e)
        	{
        		throw(new ProviderException("LunaSignatureRSAWithDigestandPSS: "+
        			"couldn't find PSS", e));
        	}
        	catch (NoSuchProviderException e)
        	{
        		throw(new ProviderException("LunaSignatureRSAWithDigestandPSS: "+
        			"couldn't find LunaProvider", e));
        	}
        	
        	// Set up default PSS parameters
        	PSSParameterSpec lParamSpec = new PSSParameterSpec(0);
        	
        	try
        	{
				mAlgParams.init(lParamSpec);
			}
			catch (InvalidParameterSpecException e)
			{
        		throw(new LunaException("Invalid parameter spec", e));
			}
        }

    	try
		{
			// The "Luna" encoding must be exactly 4 bytes; any other length makes
			// encodePSSParameters throw an IOException, which is reported here as a
			// SignatureException.
			lParamBytes =  encodePSSParameters(mAlgParams.getEncoded("Luna"));
		}
		catch (IOException e)
		{
			throw(new SignatureException("Could not encode PSS parameters", e));
		}

		return lParamBytes;
    }
    
    /**
     * Creates the PSS parameters object on first use. A null spec leaves the current parameters
     * unchanged, or leaves room for getParamBytes to supply defaults. A rejected spec surfaces as
     * a LunaException, not an InvalidAlgorithmParameterException.
     */
    protected void engineSetParameter(AlgorithmParameterSpec inAlgParams)
    	throws InvalidAlgorithmParameterException
    {
    	if (mAlgParams == null)
    	{
    		try
			{
				mAlgParams =  AlgorithmParameters.getInstance("PSS", "LunaProvider");
			}
	    	catch (NoSuchAlgorithmException e)
	    	{
	    		throw(new ProviderException("LunaSignatureRSAWithDigestandPSS: "+
	    			"couldn't find PSS", e));
	    	}
	    	catch (NoSuchProviderException e)
	    	{
	    		throw(new ProviderException("LunaSignatureRSAWithDigestandPSS: "+
	    			"couldn't find LunaProvider", e));
	    	}
    	}
    	
    	if (inAlgParams != null)
    	{
        	try
    		{
				mAlgParams.init(inAlgParams);
			}
			catch (InvalidParameterSpecException e)
			{
        		throw(new LunaException("Invalid parameter spec", e));
			}
    	}
    }
    
    // Layout: hash mechanism (4 bytes), MGF (4 bytes), encoded salt length (4 bytes)
    protected byte[] encodePSSParameters(byte[] inParamBytes)
    	throws IOException
    {
    	// The salt encoding must fill exactly the last 4-byte field.
    	if (inParamBytes.length != 4)
    		throw(new IOException("LunaSignatureRSAWithDigestandPSS: "+
    			"Invalid PSS salt length"));

    	// Three 4-byte fields: 4 + 4 + 4 = 12 bytes.
    	byte[] lPssParams = new byte[12];
    	long lHashMech;
    	long lMgf;
    	
    	// Exact, case-sensitive match on the digest names the subclasses pass; any other name
    	// throws a LunaException.
    	if (mDigMechType.equals("SHA1"))
    	{
    		lHashMech = 544L; // CKM_SHA_1
    		lMgf = 1L;   // CKG_MGF1_SHA1
    	}
    	else if (mDigMechType.equals("SHA224"))
    	{
    		lHashMech = 597L; // CKM_SHA224
    		lMgf = 5L;   // CKG_MGF1_SHA224
    	}
    	else if (mDigMechType.equals("SHA256"))
    	{
    		lHashMech = 592L; // CKM_SHA256
    		lMgf = 2L;   // CKG_MGF1_SHA256
    	}
    	else if (mDigMechType.equals("SHA384"))
    	{
    		lHashMech = 608L; // CKM_SHA384
    		lMgf = 3L;   // CKG_MGF1_SHA384
    	}
    	else if (mDigMechType.equals("SHA512"))
    	{
    		lHashMech = 624L; // CKM_SHA512
    		lMgf = 4L;   // CKG_MGF1_SHA512
    	}
    	else
    	{
    		throw(new LunaException("LunaSignatureRSAWithDigestandPSS: Invalid hash algorithm "+
            mDigMechType));
    	}
    	
    	// The codes are narrowed to int, and the largest, 624, fits easily. For SHA256, bytes 0–3
    	// encode 592 and bytes 4–7 encode 2.
    	LunaAPI.EncodeInteger(lPssParams, 0, (int) lHashMech);
    	LunaAPI.EncodeInteger(lPssParams, 4, (int) lMgf);
    	
    	// The salt encoding fills bytes 8–11 unchanged.
    	System.arraycopy(inParamBytes, 0, lPssParams, 8, inParamBytes.length);
    	
    	return lPssParams;
    }
}
