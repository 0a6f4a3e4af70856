package com.rallelin.luna.provider.param;

import com.rallelin.luna.X509.AsnBase;
import com.rallelin.luna.X509.AsnInteger;
import com.rallelin.luna.X509.AsnSequence;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * DSA Algorithm Parameters: p, q and g. Encoded as the DER SEQUENCE of the three INTEGERs, as the
 * JDK encodes them.
 */
public class LunaParametersDSA extends AlgorithmParametersSpi
{
    /**
     * Null until engineInit succeeds.
     */
    private DSAParameterSpec mParams;

    protected byte[] engineGetEncoded() throws IOException
    {
        return new AsnSequence(new AsnBase[] {
                new AsnInteger(mParams.getP()),
                new AsnInteger(mParams.getQ()),
                new AsnInteger(mParams.getG())
        }).getEncoded();
    }

    /**
     * Every format gives the DER encoding.
     */
    protected byte[] engineGetEncoded(String format) throws IOException
    {
        return engineGetEncoded();
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException
    {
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
        mParams = (DSAParameterSpec) paramSpec;
    }

    protected void engineInit(byte[] data0) throws IOException
    {
        throw new IOException("LunaParametersDSA: Unsupported engineInit method");
    }

    protected void engineInit(byte[] data0, String format) throws IOException
    {
        throw new IOException("LunaParametersDSA: Unsupported engineInit method");
    }

    protected String engineToString()
    {
        return "P: " + mParams.getP().toString(16) + ", Q: " + mParams.getQ().toString(16) + ", G: "
                + mParams.getG().toString(16);
    }
}
