package com.rallelin.luna.provider.cipher;

/**
 * PBE with MD5 and DES-CBC (PKCS#5 v1.5).
 */
public class LunaCipherPBEWithMD5AndDES extends LunaCipherPBE {

	public LunaCipherPBEWithMD5AndDES() {
		super(929L, 293L);
	}
}
