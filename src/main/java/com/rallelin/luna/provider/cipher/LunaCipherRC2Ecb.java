package com.rallelin.luna.provider.cipher;

import javax.crypto.spec.RC2ParameterSpec;

/**
 * RC2 in ECB mode without padding; the spec gives the effective key bits.
 */
public class LunaCipherRC2Ecb extends LunaCipherRC {

	public LunaCipherRC2Ecb() {
		super(257L, "ECB", "NoPadding", "RC2", RC2ParameterSpec.class);
	}
}
