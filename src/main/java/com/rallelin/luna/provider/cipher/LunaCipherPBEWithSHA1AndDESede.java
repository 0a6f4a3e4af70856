package com.rallelin.luna.provider.cipher;

/**
 * PBE with SHA-1 and triple DES-CBC (PKCS#12).
 */
public class LunaCipherPBEWithSHA1AndDESede extends LunaCipherPBE {

	public LunaCipherPBEWithSHA1AndDESede() {
		super(936L, 310L);
	}
}
