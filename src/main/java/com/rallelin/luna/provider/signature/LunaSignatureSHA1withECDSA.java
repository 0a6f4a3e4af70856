/*
 * ECDSA signer that passes the digest name SHA1 to its parent.
 */
package com.rallelin.luna.provider.signature;

public class LunaSignatureSHA1withECDSA 
    extends LunaSignatureECDSAWithDigest 
{
	public LunaSignatureSHA1withECDSA()
	{
		super("SHA1");
	}
}
