package com.rallelin.luna.provider.cipher;

import javax.crypto.spec.RC5ParameterSpec;

/**
 * RC5 with 32-bit words in CBC mode with PKCS#5 padding; the spec gives the rounds and word size and the IV.
 */
public class LunaCipherRC5CbcPad extends LunaCipherRC {

	public LunaCipherRC5CbcPad() {
		super(821L, "CBC", "PKCS5Padding", "RC5CBC", RC5ParameterSpec.class);
	}
}
