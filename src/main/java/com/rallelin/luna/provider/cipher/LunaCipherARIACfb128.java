package com.rallelin.luna.provider.cipher;

// CFB128 mode
public class LunaCipherARIACfb128 extends LunaCipherAESCfb {

    /**
     * Default constructor for <code>LunaCipherARIACfb128</code>.
     */
    public LunaCipherARIACfb128(){
    	// Only the mechanism number is chosen here. Everything else comes from the parent.
    	super(2147483934L);
    }
}
