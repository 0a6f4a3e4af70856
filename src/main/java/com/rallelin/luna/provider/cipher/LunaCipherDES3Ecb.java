package com.rallelin.luna.provider.cipher;

/**
 * Triple-DES in ECB mode; takes no parameters, as LunaCipherAESEcb.
 */
public class LunaCipherDES3Ecb extends LunaCipherAESEcb {

	public LunaCipherDES3Ecb() {
		super(306L, "ECB", "NoPadding", 8, false);
	}
}
