package com.rallelin.luna.provider.mac;

/**
 * HMAC with SHA-512 on the token.
 */
public class LunaMacHmacSHA512 extends LunaMac {
    public LunaMacHmacSHA512() {
        super(625L, 64);
    }
}
