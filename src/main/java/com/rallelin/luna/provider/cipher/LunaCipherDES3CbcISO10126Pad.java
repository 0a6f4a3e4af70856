/*
 * Keeps the parent's mechanism 307 and 8-byte block, naming ISO10126Padding; init is inherited.
 */
package com.rallelin.luna.provider.cipher;

public class LunaCipherDES3CbcISO10126Pad extends LunaCipherDES3Cbc {

	 /**
     * Default constructor for <code>LunaCipherDES3CbcISO10126Pad</code>.
     */
    public LunaCipherDES3CbcISO10126Pad()
    {
         super(307L, "CBC", "ISO10126Padding", 8, false);
    }
}
