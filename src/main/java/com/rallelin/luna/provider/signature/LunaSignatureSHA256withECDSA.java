package com.rallelin.luna.provider.signature;

/**
 * SHA256withECDSA: LunaSignatureECDSAWithDigest set up with digest name SHA256.
 */
public class LunaSignatureSHA256withECDSA 
    extends LunaSignatureECDSAWithDigest 
{
	public LunaSignatureSHA256withECDSA()
	{
		super("SHA256");
	}
}
