/*
 * ECDSA signer that passes the digest name SHA224 to its parent.
 */
package com.rallelin.luna.provider.signature;

public class LunaSignatureSHA224withECDSA 
    extends LunaSignatureECDSAWithDigest 
{
	public LunaSignatureSHA224withECDSA()
	{
		super("SHA224");
	}
}
