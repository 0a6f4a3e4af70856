/*
 * ECDSA signer that passes the digest name SHA384 to its parent.
 */
package com.rallelin.luna.provider.signature;

public class LunaSignatureSHA384withECDSA 
    extends LunaSignatureECDSAWithDigest
{
	public LunaSignatureSHA384withECDSA()
	{
		super("SHA384");
	}
}
