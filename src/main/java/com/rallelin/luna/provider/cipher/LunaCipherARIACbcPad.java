/*
 * Reuses the ARIA CBC init logic, changing only mechanism to 1381 and padding to PKCS5Padding.
 */
package com.rallelin.luna.provider.cipher;

public class LunaCipherARIACbcPad extends LunaCipherARIACbc {

	 /**
     * Default constructor for <code>ARIACbcPad</code>.
     */
    public LunaCipherARIACbcPad()
    {
         super(1381L, "CBC", "PKCS5Padding", 16, false);
    }
}
