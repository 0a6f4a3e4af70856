/*
 * Holds a block cipher IV for the AlgorithmParameters framework, filled only from an
 * IvParameterSpec. It hands the IV back either as a fresh IvParameterSpec or, in the "Luna"
 * format, as raw bytes; initializing from bytes and the default encoding are refused.
 */
package com.rallelin.luna.provider.param;

import com.rallelin.luna.LunaUtils;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

/**
 * IV Algorithm Parameters of the block cipher modes. The "Luna" encoding is the IV itself.
 */
public class LunaParametersIv extends AlgorithmParametersSpi
{
    /**
     * Null until engineInit succeeds.
     */
    private byte[] mIv;

    protected byte[] engineGetEncoded() throws IOException
    {
        throw new IOException("LunaParametersIv: Unsupported engineGetEncoded method");
    }

    protected byte[] engineGetEncoded(String format) throws IOException
    {
        // Format names are matched ignoring case.
        if (format.compareToIgnoreCase("Luna") != 0)
        {
            throw new IOException("LunaParametersIv: Unsupported engineGetEncoded method");
        }
        // The stored array itself is returned, so a caller that writes to it changes the IV this
        // object holds.
        return mIv;
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException
    {
        // The IvParameterSpec constructor copies mIv and throws NullPointerException if engineInit
        // has not run yet.
        AlgorithmParameterSpec paramSpecIv = new IvParameterSpec(mIv);

        // Matches IvParameterSpec.class or AlgorithmParameterSpec.class; other classes are
        // refused.
        if (paramSpec.isInstance(paramSpecIv))
        {
            return paramSpecIv;
        }
        else
        {
            throw new InvalidParameterSpecException("LunaParametersIv: Invalid AlgorithmParameterSpec class");
        }
    }

    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
    {
        if (!(paramSpec instanceof IvParameterSpec))
        {
            throw new InvalidParameterSpecException("LunaParametersIv: Invalid AlgorithmParameterSpec");
        }

        // getIV returns a copy, so later changes to the caller's array do not reach this one.
        mIv = ((IvParameterSpec) paramSpec).getIV();
    }

    protected void engineInit(byte[] params) throws IOException
    {
        throw new IOException("LunaParametersIv: Unsupported engineInit method");
    }

    protected void engineInit(byte[] params, String format) throws IOException
    {
        throw new IOException("LunaParametersIv: Unsupported engineInit method");
    }

    protected String engineToString()
    {
        return "IV: " + LunaUtils.getHexString(mIv, false);
    }
}
