/*
 * Turns a caller's key into a LunaKey held in mKey, then hands signing and verification to the
 * LunaSignature base class using the mechanism code given to the constructor. Luna RSA keys are
 * used as they are. Other RSAPublicKey values are rebuilt from exponent and modulus, X509Key
 * values are parsed from their encoding, and other RSAPrivateKey values go through
 * LunaKey.InjectPrivateKey. Each init resets mByteArray to an empty array. EncodeSignature and
 * DecodeSignature only copy the requested slice, so subclasses can override them to change the
 * signature format.
 */
package com.rallelin.luna.provider.signature;

import com.rallelin.luna.X509.AsnSubjectPublicKeyInfo;
import com.rallelin.luna.provider.key.LunaKey;
import com.rallelin.luna.provider.key.LunaPrivateKey;
import com.rallelin.luna.provider.key.LunaPrivateKeyRsa;
import com.rallelin.luna.provider.key.LunaPublicKey;
import com.rallelin.luna.provider.key.LunaPublicKeyRsa;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import sun.security.x509.X509Key;

public class LunaSignatureRSA 
extends LunaSignature
{
    public LunaSignatureRSA()
    {
        super(1L); // CKM_RSA_PKCS
    }

    /**
     * Lets subclasses pick another mechanism code; for example, the X9.31 subclass passes 12 here.
     */
    public LunaSignatureRSA(long inMechType)
    {
        super(inMechType);
    }
    
    protected void engineInitVerify(PublicKey inPublicKey)
    	throws InvalidKeyException
    {
		// The Luna check comes first, so a Luna-held key is used as it is and not rebuilt. A Luna
		// key of another algorithm is rejected here and never reaches the generic RSA branch.
		if (inPublicKey instanceof LunaPublicKey)
    	{
             if (inPublicKey instanceof LunaPublicKeyRsa)
                 mKey = (LunaKey) inPublicKey;
             else
                 throw new InvalidKeyException("Invalid public key type: "+inPublicKey.getClass());
    	}
    	else if (inPublicKey instanceof RSAPublicKey)
    	{
            RSAPublicKey lPublicKey = (RSAPublicKey) inPublicKey;    	
            
            // Only the public exponent and modulus are carried over into the new LunaPublicKeyRsa.
            mKey = new LunaPublicKeyRsa(lPublicKey.getPublicExponent(), lPublicKey.getModulus());
    	}
    	else if (inPublicKey instanceof X509Key)
    	{
            // The parsed key is cast to LunaKey, so if the encoding yields anything else, a
            // ClassCastException is thrown instead of an InvalidKeyException.
            mKey = (LunaKey) new AsnSubjectPublicKeyInfo(((X509Key) inPublicKey).getEncoded()).GetKey();
    	}
    	else
    		throw new InvalidKeyException("Invalid public key type: "+inPublicKey.getClass());

        // Verify and sign init both reset mByteArray.
        mByteArray = new byte[0];
    }
    
    protected void engineInitSign(PrivateKey inPrivateKey)
    	throws InvalidKeyException
    {
		if (inPrivateKey instanceof LunaPrivateKey)
    	{
            if (inPrivateKey instanceof LunaPrivateKeyRsa)
                mKey = (LunaKey) inPrivateKey;
            else
                throw new InvalidKeyException("Invalid private key type: "+inPrivateKey.getClass());
    	}
    	else if (inPrivateKey instanceof RSAPrivateKey)
    	{
            // Key material from outside Luna goes through LunaKey.InjectPrivateKey, which returns
            // the LunaKey used for later operations.
            mKey = LunaKey.InjectPrivateKey(inPrivateKey);
    	}
    	else
			throw new InvalidKeyException("Invalid private key type: "+inPrivateKey.getClass());

        mByteArray = new byte[0];
    }
    
    /**
     * Returns a new array of exactly inLength bytes. For example, with a 512-byte output buffer
     * and 256 bytes produced, the result is 256 bytes. A negative length or an out-of-range slice
     * throws from the array allocation or from System.arraycopy.
     */
    protected byte[] EncodeSignature(byte[] buffer, int inOffset, int inLength)
	throws SignatureException      
    {
        byte[] toReturn = new byte[inLength];
        
		System.arraycopy(buffer, inOffset, toReturn, 0, inLength);
        
    	return toReturn;
    }
    
    /**
     * Copies the caller's signature slice so later calls get a standalone array of exactly
     * inLength bytes.
     */
    protected byte[] DecodeSignature(byte[] buffer, int inOffset, int inLength)
	throws SignatureException      
    {
        byte[] toReturn = new byte[inLength];
        
		System.arraycopy(buffer, inOffset, toReturn, 0, inLength);
        
    	return toReturn;
    }
                
    
}
