package com.rallelin.luna.provider.cipher;

/**
 * Raw RSA (X.509, no padding); single-part, takes no parameters, as LunaCipherAESEcb.
 */
public class LunaCipherRSAX509 extends LunaCipherAESEcb {

	protected LunaCipherRSAX509(long mechType, String mode, String padding,
			int blocksize, boolean mustbeSinglepart) {
		super(mechType, mode, padding, blocksize, mustbeSinglepart);
	}

	public LunaCipherRSAX509() {
		super(3L, "ECB", "NoPadding", 0, true); // CKM_RSA_X_509
	}
}
