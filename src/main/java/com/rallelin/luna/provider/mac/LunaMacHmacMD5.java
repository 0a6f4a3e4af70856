package com.rallelin.luna.provider.mac;

/**
 * HMAC with MD5 on the token.
 */
public class LunaMacHmacMD5 extends LunaMac {
    public LunaMacHmacMD5() {
        super(529L, 16);
    }
}
