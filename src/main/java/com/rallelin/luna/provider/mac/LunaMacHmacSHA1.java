package com.rallelin.luna.provider.mac;

/**
 * HMAC with SHA-1 on the token.
 */
public class LunaMacHmacSHA1 extends LunaMac {
    public LunaMacHmacSHA1() {
        super(545L, 20);
    }
}
