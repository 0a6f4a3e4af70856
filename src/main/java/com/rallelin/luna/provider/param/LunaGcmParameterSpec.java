package com.rallelin.luna.provider.param;

import java.security.spec.AlgorithmParameterSpec;

/**
 * GCM parameters: the IV, the additional authenticated data and the tag length in bits.
 */
public class LunaGcmParameterSpec implements AlgorithmParameterSpec
{
    private final byte[] mIv;
    private final byte[] mAad;
    private final int mTagBits;

    /**
     * @param iv
     *            The IV.
     * @param aad
     *            The additional authenticated data; null for none.
     * @param tagBits
     *            The tag length in bits, e.g. 128.
     */
    public LunaGcmParameterSpec(byte[] iv, byte[] aad, int tagBits)
    {
        mIv = iv;
        mAad = aad;
        mTagBits = tagBits;
    }

    public byte[] getIV()
    {
        return mIv;
    }

    /**
     * @return The additional authenticated data, or null for none.
     */
    public byte[] getAAD()
    {
        return mAad;
    }

    public int getTagBits()
    {
        return mTagBits;
    }
}
