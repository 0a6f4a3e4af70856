/*
 * ECDSA signer that passes the digest name SHA512 to its parent.
 */
package com.rallelin.luna.provider.signature;

public class LunaSignatureSHA512withECDSA
    extends LunaSignatureECDSAWithDigest
{
	public LunaSignatureSHA512withECDSA()
	{
		super("SHA512");
	}
}
