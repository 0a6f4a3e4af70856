package com.rallelin.luna.provider.cipher;

import javax.crypto.spec.RC5ParameterSpec;

/**
 * RC5 with 32-bit words in ECB mode without padding; the spec gives the rounds and word size.
 */
public class LunaCipherRC5Ecb extends LunaCipherRC {

	public LunaCipherRC5Ecb() {
		super(817L, "ECB", "NoPadding", "RC5", RC5ParameterSpec.class);
	}
}
