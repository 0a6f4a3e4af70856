/*
 * Holds DSA domain parameters p, q and g as a DSAParameterSpec for the AlgorithmParameters
 * framework. Only the spec form is supported, so all four byte encoding and byte decoding methods
 * throw IOException. engineInit stores the spec and must run before engineToString, which reads
 * it.
 */
package com.rallelin.luna.provider.param;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * DSA Algorithm Parameters: p, q and g.
 */
public class LunaParametersDSA extends AlgorithmParametersSpi
{
    /**
     * Null until engineInit succeeds.
     */
    private DSAParameterSpec mParams;

    protected byte[] engineGetEncoded() throws IOException
    {
        throw new IOException("LunaParametersDSA: Unsupported engineGetEncoded method");
    }

    protected byte[] engineGetEncoded(String format) throws IOException
    {
        throw new IOException("LunaParametersDSA: Unsupported engineGetEncoded method");
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException
    {
        // isInstance is false for a null mParams, so asking before engineInit throws
        // InvalidParameterSpecException; once set, DSAParameterSpec.class or
        // AlgorithmParameterSpec.class both match.
        if (paramSpec.isInstance(mParams))
        {
            return mParams;
        }
        else
        {
            throw new InvalidParameterSpecException("LunaParametersDSA: Invalid AlgorithmParameterSpec class");
        }
    }

    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
    {
        if (!(paramSpec instanceof DSAParameterSpec))
        {
            throw new InvalidParameterSpecException("LunaParametersDSA: Invalid AlgorithmParameterSpec");
        }
        // The spec object itself is kept, not a copy of its values.
        mParams = (DSAParameterSpec) paramSpec;
    }

    protected void engineInit(byte[] params) throws IOException
    {
        throw new IOException("LunaParametersDSA: Unsupported engineInit method");
    }

    protected void engineInit(byte[] params, String format) throws IOException
    {
        throw new IOException("LunaParametersDSA: Unsupported engineInit method");
    }

    protected String engineToString()
    {
        // Prints each value in base 16 with no prefix or padding; mParams must already be set.
        return "P: " + mParams.getP().toString(16) + ", Q: " + mParams.getQ().toString(16) + ", G: "
                + mParams.getG().toString(16);
    }
}
