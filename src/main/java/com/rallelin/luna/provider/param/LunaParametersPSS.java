/*
 * Holds only an RSA-PSS salt length, set from a PSSParameterSpec and returned either as a 4-byte
 * "Luna" encoding or as a new PSSParameterSpec. The salt length stays 0 until engineInit runs, and
 * byte-array initialization and the default encoding throw IOException.
 */
package com.rallelin.luna.provider.param;

import com.rallelin.luna.LunaAPI;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PSSParameterSpec;

public class LunaParametersPSS extends AlgorithmParametersSpi 
{
    private int mSaltLen;

    public LunaParametersPSS()
    {
        super();

        // Defaults
        mSaltLen = 0;
    }

    protected byte[] engineGetEncoded() throws IOException
    {
        throw new IOException("LunaParametersPSS: Unsupported engineGetEncoded method");
    }

    protected byte[] engineGetEncoded(String format) throws IOException
    {
        if (format.compareToIgnoreCase("Luna") != 0)
        {
            throw new IOException("LunaParametersPSS: Unsupported engineGetEncoded method");
        }

        // The encoding is just the salt length as one 4-byte integer, so a salt length of 20
        // yields a 4-byte array holding 20.
        byte res[] = new byte[4];

        LunaAPI.EncodeInteger(res, 0, mSaltLen);
        return res;
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException
    {
        /*
         * we only support the default for now (SHA1, MGF1, and null parameters for the mgf).
        */

        AlgorithmParameterSpec paramSpecPSS = new PSSParameterSpec(mSaltLen);

        // The single-argument PSSParameterSpec constructor keeps the JDK default digest and MGF,
        // so only the salt length round-trips through this class.
        if (paramSpec.isInstance(paramSpecPSS))
        {
            return paramSpecPSS;
        }
        else
        {
            throw new InvalidParameterSpecException("LunaParametersPSS: Invalid AlgorithmParameterSpec class");
        }
    }

    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
    {
        if (!(paramSpec instanceof PSSParameterSpec))
        {
            throw new InvalidParameterSpecException("LunaParametersPSS: Invalid AlgorithmParameterSpec");
        }

        // Digest, MGF and trailer fields of the given spec are ignored; only the salt length is
        // kept.
        mSaltLen = ((PSSParameterSpec) paramSpec).getSaltLength();
    }
 
    protected void engineInit(byte[] params) throws IOException
    {
        throw new IOException("LunaParametersPSS: Unsupported engineInit method");
    }
 
    protected void engineInit(byte[] params, String format) throws IOException
    {
        throw new IOException("LunaParametersPSS: Unsupported engineInit method");
    }

    protected String engineToString()
    {
        // Fixed text that does not include the salt length.
        return new String("PSS(SHA1, PSS)");
    }
}
