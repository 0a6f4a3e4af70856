package com.rallelin.luna.provider.cipher;

/**
 * DES in CBC mode with PKCS#5 padding; the IV rules come from
 * LunaCipherDESCbc.
 */
public class LunaCipherDESCbcPad extends LunaCipherDESCbc {

	public LunaCipherDESCbcPad() {
		super(293L, "CBC", "PKCS5Padding", 8, false);
	}
}
