/*
 * Uses mechanism 310 with PKCS5Padding; encrypting without params still gets a random 8-byte IV.
 */
package com.rallelin.luna.provider.cipher;

public class LunaCipherDES3CbcPad extends LunaCipherDES3Cbc {

	 /**
     * Default constructor for <code>LunaCipherDES3CbcPad</code>.
     */
    public LunaCipherDES3CbcPad()
    {
        super(310L, "CBC", "PKCS5Padding", 8, false);
    }
}
