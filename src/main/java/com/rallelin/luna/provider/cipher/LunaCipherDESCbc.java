package com.rallelin.luna.provider.cipher;

/**
 * DES in CBC mode; the IV rules (8 bytes, a random default on encrypt) come from
 * LunaCipherDES3Cbc.
 */
public class LunaCipherDESCbc extends LunaCipherDES3Cbc {

	protected LunaCipherDESCbc(long mechType, String mode, String padding,
			int blocksize, boolean mustbeSinglepart) {
		super(mechType, mode, padding, blocksize, mustbeSinglepart);
	}

	public LunaCipherDESCbc() {
		super(290L, "CBC", "NoPadding", 8, false);
	}
}
