/*
 * Plain RSA signer that uses mechanism code 12 instead of 1.
 */
package com.rallelin.luna.provider.signature;

public class LunaSignatureSHA1withRSAX9_31
    extends LunaSignatureRSA 
{
	public LunaSignatureSHA1withRSAX9_31()
	{
		super(12L); // CKM_SHA1_RSA_X9_31
	}
}
