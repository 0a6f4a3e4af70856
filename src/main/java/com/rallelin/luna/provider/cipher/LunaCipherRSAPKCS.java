package com.rallelin.luna.provider.cipher;

/**
 * RSA with PKCS#1 v1.5 padding; single-part, takes no parameters.
 */
public class LunaCipherRSAPKCS extends LunaCipherRSAX509 {

	public LunaCipherRSAPKCS() {
		super(1L, "ECB", "PKCS1Padding", 0, true); // CKM_RSA_PKCS
	}
}
