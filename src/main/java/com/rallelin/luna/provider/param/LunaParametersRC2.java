/*
 * Holds the RC2 effective key length in bits, set from an RC2ParameterSpec and returned as a
 * 4-byte "Luna" encoding or as a new RC2ParameterSpec. The field is protected so the CBC subclass
 * can use it alongside its IV. Byte-array initialization and the default encoding throw
 * IOException.
 */
package com.rallelin.luna.provider.param;

import com.rallelin.luna.LunaAPI;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.RC2ParameterSpec;

/**
 * RC2 Algorithm Parameters.
 * <p>
 * Only needs an encoded format for the effective key length parameter.
 * <p> 
 */
public class LunaParametersRC2 extends AlgorithmParametersSpi
{
    /**
     * Starts at 0, so encoding before init yields a zero value.
     */
    protected int effectiveKeyBits;
    
    public LunaParametersRC2()
    {
        effectiveKeyBits = 0;
    }

    protected byte[] engineGetEncoded() throws IOException
    {
        throw new IOException("LunaRC2Parameters: Unsupported engineGetEncoded method");
    }

    protected byte[] engineGetEncoded(String format) throws IOException
    {
        if (format.compareToIgnoreCase("Luna") != 0)
        {
            throw new IOException("LunaRC2Parameters: Unsupported engineGetEncoded method");
        }

        // One 4-byte integer, the same bytes the CBC subclass keeps at offset 0 before appending
        // its IV.
        byte res[] = new byte[4];

        LunaAPI.EncodeInteger(res, 0, effectiveKeyBits);
        return res;
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException
    {
        // Built without an IV, so an IV that came with the init spec is not returned.
        AlgorithmParameterSpec paramSpecRC2 = new RC2ParameterSpec(effectiveKeyBits);

        if (paramSpec.isInstance(paramSpecRC2))
        {
            return paramSpecRC2;
        }
        else
        {
            throw new InvalidParameterSpecException("LunaRC2Parameters: Invalid AlgorithmParameterSpec type expected");
        }
    }

    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
    {
        if (paramSpec instanceof RC2ParameterSpec)
        {
            // Only the effective key bits are read; any IV in the spec is ignored here.
            effectiveKeyBits = ((RC2ParameterSpec) paramSpec).getEffectiveKeyBits();
        }
        else
        {
            // A null spec fails the instanceof test and then throws NullPointerException at
            // getClass instead of this exception.
            throw new InvalidParameterSpecException("LunaRC2Parameters: Invalid AlgorithmParameterSpec type given"
                                                              + paramSpec.getClass().getName());
        }
    }
 
    protected void engineInit(byte[] params) throws IOException
    {
        throw new IOException("LunaRC2Parameters: Unsupported engineInit method");
    }
 
    protected void engineInit(byte[] params, String format) throws IOException
    {
        throw new IOException("LunaRC2Parameters: Unsupported engineInit method");
    }

    protected String engineToString()
    {
        // Shows the bit count, for example "EffectiveKeyBits: 64".
        return new String("EffectiveKeyBits: " + effectiveKeyBits);
    }
}
