/*
 * Configures the inherited CBC cipher with mechanism 4226, ISO10126Padding and 16-byte blocks.
 */
package com.rallelin.luna.provider.cipher;

public class LunaCipherAEScbcISO10126Pad extends LunaCipherAESCbc {
	
	 /**
     * Default constructor for <code>AESCbcISO10126Pad</code>.
     */
    public LunaCipherAEScbcISO10126Pad()
    {
         super(4226L, "CBC", "ISO10126Padding", 16, false);
    }

}
