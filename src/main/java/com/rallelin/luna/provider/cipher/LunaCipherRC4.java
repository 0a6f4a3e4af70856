package com.rallelin.luna.provider.cipher;

/**
 * RC4, a stream cipher: no IV, no padding and no blocks (block size 0); takes no parameters, as
 * LunaCipherAESEcb.
 */
public class LunaCipherRC4 extends LunaCipherAESEcb {

	public LunaCipherRC4() {
		super(273L, "NONE", "NoPadding", 0, false);
	}
}
