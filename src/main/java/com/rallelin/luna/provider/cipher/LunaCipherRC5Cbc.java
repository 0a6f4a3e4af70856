package com.rallelin.luna.provider.cipher;

import javax.crypto.spec.RC5ParameterSpec;

/**
 * RC5 with 32-bit words in CBC mode without padding; the spec gives the rounds and word size and the IV.
 */
public class LunaCipherRC5Cbc extends LunaCipherRC {

	public LunaCipherRC5Cbc() {
		super(818L, "CBC", "NoPadding", "RC5CBC", RC5ParameterSpec.class);
	}
}
