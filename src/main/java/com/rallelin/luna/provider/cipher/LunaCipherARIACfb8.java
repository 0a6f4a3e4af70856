package com.rallelin.luna.provider.cipher;

/**
 * Implements CFB8 mode of ARIA.
 */
public class LunaCipherARIACfb8 extends LunaCipherAESCfb {

    /**
     * Default constructor for <code>LunaCipherARIACfb8</code>.
     */
    public LunaCipherARIACfb8()
    {
        // Only the mechanism number is chosen here. Everything else comes from the parent.
        super(2147483933L);
    }
}
