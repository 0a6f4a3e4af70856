/*
 * Runs AES CBC through the parent's IV handling, with a mechanism sized as padded.
 */
package com.rallelin.luna.provider.cipher;

/**
 * JCE symmetric cipher implementation.
 * 
 */
public class LunaCipherAESCbcPad extends LunaCipherAESCbc {

	public LunaCipherAESCbcPad() {
		// engineGetOutputSize counts 4229 as padded, allowing one extra 16-byte block.
		super(4229L, "CBC", "PKCS5Padding", 16, false);
	}
}
