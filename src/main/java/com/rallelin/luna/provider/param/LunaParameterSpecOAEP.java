package com.rallelin.luna.provider.param;

import java.security.spec.AlgorithmParameterSpec;

/**
 * RSA OAEP parameters as PKCS#11 codes: the hash name ("SHA1"), the MGF type (1, MGF1 with SHA-1),
 * the source type (1, data specified) and the source data.
 */
public class LunaParameterSpecOAEP implements AlgorithmParameterSpec
{
    private final String mHashMechType;
    private final long mMgfType;
    private final long mSourceType;
    private final byte[] mSourceData;

    public LunaParameterSpecOAEP(String hashType, long mgfType, long sourceType, byte[] sourceData)
    {
        mHashMechType = hashType;
        mMgfType = mgfType;
        mSourceType = sourceType;
        mSourceData = sourceData;
    }

    public String GetHashMechType()
    {
        return mHashMechType;
    }

    public long GetMgfType()
    {
        return mMgfType;
    }

    public long GetSourceType()
    {
        return mSourceType;
    }

    /**
     * @return The source data, or null for none.
     */
    public byte[] GetSourceData()
    {
        return mSourceData;
    }
}
