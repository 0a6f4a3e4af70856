package com.rallelin.luna.provider.cipher;

/**
 * PBE with MD2 and DES-CBC (PKCS#5 v1.5).
 */
public class LunaCipherPBEWithMD2AndDES extends LunaCipherPBE {

	public LunaCipherPBEWithMD2AndDES() {
		super(928L, 293L);
	}
}
