/*
 * Holds GCM parameters taken from a LunaGcmParameterSpec and serializes them only in the "Luna"
 * format, as three fields: the IV, the additional data and the tag length, the first two with a
 * length in front. engineInit must run first, because the encoder and the spec getter read the
 * fields directly. The arrays are the spec's own, not copies, so the caller's spec, this object
 * and any spec handed back all share them.
 */
package com.rallelin.luna.provider.param;

import com.rallelin.luna.LunaAPI;
import com.rallelin.luna.LunaUtils;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * GCM Algorithm Parameters, from a LunaGcmParameterSpec. Encoded as:
 *    <li>Length of IV (4 bytes), the IV.
 *    <li>Length of additional data (4 bytes), the additional data.
 *    <li>Tag length in bits (4 bytes).
 */
public class LunaParametersGcm extends AlgorithmParametersSpi
{
    /**
     * Null until engineInit succeeds; mAad stays null when there is no additional data.
     */
    private byte[] mIv;
    private byte[] mAad;
    private int mTagBits;

    protected byte[] engineGetEncoded() throws IOException
    {
        throw new IOException("LunaParametersGcm: Unsupported engineGetEncoded method");
    }

    protected byte[] engineGetEncoded(String format) throws IOException
    {
        // Format names are compared ignoring case, so "luna" and "LUNA" are accepted as well; any
        // other name is refused.
        if (format.compareToIgnoreCase("Luna") != 0)
        {
            throw new IOException("LunaParametersGcm: Unsupported engineGetEncoded method");
        }

        // Missing additional data is written as a zero length field with no bytes after it.
        int aadLen = (mAad == null) ? 0 : mAad.length;
        // A 12-byte IV without additional data gives 12 + 12 = 24 bytes.
        byte res[] = new byte[12 + mIv.length + aadLen];

        LunaAPI.EncodeInteger(res, 0, mIv.length);
        System.arraycopy(mIv, 0, res, 4, mIv.length);
        LunaAPI.EncodeInteger(res, 4 + mIv.length, aadLen);
        if (aadLen > 0)
        {
            System.arraycopy(mAad, 0, res, 8 + mIv.length, aadLen);
        }
        // With a 12-byte IV and 16 bytes of additional data: the IV length goes at 0, the IV at 4,
        // the data length at 16, the data at 20 and the tag bits at 36, 40 bytes in all.
        LunaAPI.EncodeInteger(res, 8 + mIv.length + aadLen, mTagBits);
        return res;
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException
    {
        // A new spec is built on each call around the stored arrays; only LunaGcmParameterSpec or
        // one of its supertypes matches.
        AlgorithmParameterSpec spec = new LunaGcmParameterSpec(mIv, mAad, mTagBits);

        if (paramSpec.isInstance(spec))
        {
            return spec;
        }
        throw new InvalidParameterSpecException("LunaParametersGcm: Invalid AlgorithmParameterSpec class");
    }

    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
    {
        if (paramSpec instanceof LunaGcmParameterSpec)
        {
            LunaGcmParameterSpec lunaSpec = (LunaGcmParameterSpec) paramSpec;
            mIv = lunaSpec.getIV();
            mAad = lunaSpec.getAAD();
            mTagBits = lunaSpec.getTagBits();
        }
        else
        {
            throw new InvalidParameterSpecException("LunaParametersGcm: Invalid AlgorithmParameterSpec");
        }
    }

    protected void engineInit(byte[] params) throws IOException
    {
        throw new IOException("LunaParametersGcm: Unsupported engineInit method");
    }

    protected void engineInit(byte[] params, String format) throws IOException
    {
        throw new IOException("LunaParametersGcm: Unsupported engineInit method");
    }

    protected String engineToString()
    {
        return "IV: " + LunaUtils.getHexString(mIv, false) + ", AAD: " + LunaUtils.getHexString(mAad, false)
                + ", TagBits: " + mTagBits;
    }
}
