package com.rallelin.luna.provider.cipher;

import javax.crypto.spec.RC2ParameterSpec;

/**
 * RC2 in CBC mode without padding; the spec gives the effective key bits and the IV.
 */
public class LunaCipherRC2Cbc extends LunaCipherRC {

	public LunaCipherRC2Cbc() {
		super(258L, "CBC", "NoPadding", "RC2CBC", RC2ParameterSpec.class);
	}
}
