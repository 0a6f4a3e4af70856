/*
 * Keeps the parent's mechanism 1378 and 16-byte block but names ISO10126Padding; init is
 * inherited.
 */
package com.rallelin.luna.provider.cipher;

public class LunaCipherARIAcbcISO10126Pad extends LunaCipherARIACbc {

	 /**
     * Default constructor for <code>ARIACbcISO10126Pad</code>.
     */
    public LunaCipherARIAcbcISO10126Pad()
    {
         super(1378L, "CBC", "ISO10126Padding", 16, false);
    }
}
