package com.rallelin.luna.provider.cipher;

/**
 * DES in ECB mode; takes no parameters, as LunaCipherAESEcb.
 */
public class LunaCipherDESEcb extends LunaCipherAESEcb {

	public LunaCipherDESEcb() {
		super(289L, "ECB", "NoPadding", 8, false);
	}
}
