package com.rallelin.luna.provider.cipher;

import javax.crypto.spec.RC2ParameterSpec;

/**
 * RC2 in CBC mode with PKCS#5 padding; the spec gives the effective key bits and the IV.
 */
public class LunaCipherRC2CbcPad extends LunaCipherRC {

	public LunaCipherRC2CbcPad() {
		super(261L, "CBC", "PKCS5Padding", "RC2CBC", RC2ParameterSpec.class);
	}
}
