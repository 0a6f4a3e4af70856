package com.rallelin.luna.provider.cipher;

/**
 * JCE symmetric cipher implementation.
 * 
 */

public class LunaCipherAESCfb128 extends LunaCipherAESCfb {

	public LunaCipherAESCfb128() {
		super(2147483929L);
	}
}
