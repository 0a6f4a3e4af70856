package com.rallelin.luna.provider.mac;

/**
 * HMAC with SHA-256 on the token.
 */
public class LunaMacHmacSHA256 extends LunaMac {
    public LunaMacHmacSHA256() {
        super(593L, 32);
    }
}
