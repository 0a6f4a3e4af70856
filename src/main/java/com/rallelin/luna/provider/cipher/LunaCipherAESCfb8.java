package com.rallelin.luna.provider.cipher;

/**
 * JCE symmetric cipher implementation.
 * 
 */
public class LunaCipherAESCfb8 extends LunaCipherAESCfb {
	public LunaCipherAESCfb8() {
		super(2147483928L);
	}
}
