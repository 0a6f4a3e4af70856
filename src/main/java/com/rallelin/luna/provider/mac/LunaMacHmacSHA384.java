package com.rallelin.luna.provider.mac;

/**
 * HMAC with SHA-384 on the token.
 */
public class LunaMacHmacSHA384 extends LunaMac {
    public LunaMacHmacSHA384() {
        super(609L, 48);
    }
}
