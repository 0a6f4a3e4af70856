/*
 * Holds RC5 rounds and word size, set from an RC5ParameterSpec and returned as an 8-byte "Luna"
 * encoding or as a rebuilt RC5ParameterSpec. The word size is kept in bytes while RC5ParameterSpec
 * uses bits, so engineInit divides by 8 and getSpec multiplies back. getEncoded and getSpec are
 * protected hooks that the CBC subclass overrides to add its IV, while engineGetEncoded and
 * engineGetParameterSpec stay shared. Byte-array initialization and the default encoding throw
 * IOException.
 */
package com.rallelin.luna.provider.param;

import com.rallelin.luna.LunaAPI;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.RC5ParameterSpec;

/**
 * RC5 Algorithm Parameters (spec. version 1.0).
 * <p>
 * Encoded as: 
 *    <li>Number of rounds of encryption (4 bytes).
 *    <li>WordSize, size of a RC5 word in bytes (4 bytes).
 * <p> 
 */
public class LunaParametersRC5 extends AlgorithmParametersSpi 
{

    protected int rounds;
    /**
     * Word size in bytes, so 4 for a 32-bit word.
     */
    protected int wordSize;

    public LunaParametersRC5() 
    {
        rounds = wordSize = 0;
    }

    protected byte[] engineGetEncoded() throws IOException 
    {
        throw new IOException("Unsupported engineGetEncoded method");
    }

    protected byte[] engineGetEncoded(String format)
                                      throws IOException 
    {
        if (format.compareToIgnoreCase("Luna") == 0) 
        {
            // Delegates to getEncoded so a subclass can change the layout without repeating the
            // format check.
            return getEncoded();
        }
        else 
        {
            throw new IOException("Unsupported engineGetEncoded format " + 
                                   format);
        }
    }

    protected byte[] getEncoded() 
    {
        // Rounds go at offset 0 and the word size in bytes at offset 4, so 12 rounds with 32-bit
        // words store 12 and 4.
        byte res[] = new byte[8];
        LunaAPI.EncodeInteger(res, 0, rounds);
        LunaAPI.EncodeInteger(res, 4, wordSize);
        return res;
    }

    @Override
    protected <T extends AlgorithmParameterSpec> T
    engineGetParameterSpec(Class<T> paramSpec)
                           throws InvalidParameterSpecException 
    {
        // isAssignableFrom accepts RC5ParameterSpec or any supertype such as
        // AlgorithmParameterSpec, and refuses a subclass of RC5ParameterSpec.
        if (paramSpec.isAssignableFrom(RC5ParameterSpec.class)) 
        {
            return paramSpec.cast(getSpec());
        }
        else
        {
            throw new InvalidParameterSpecException("Only " + 
                             "RC5ParameterSpec is supported");
        }
    }

    /**
     * The version is fixed at 1 whatever the init spec held, bytes are turned back into bits, and
     * the spec carries no IV here.
     */
    protected RC5ParameterSpec getSpec()
    {
        /* Only support version 1.0 */
        return new RC5ParameterSpec(1, rounds, wordSize*8); 
    }
 
    @Override
    protected void engineInit(AlgorithmParameterSpec paramSpec)
                              throws InvalidParameterSpecException
    {
        if (paramSpec instanceof RC5ParameterSpec)
        {
            rounds = ((RC5ParameterSpec) paramSpec).getRounds();
            // Integer division drops bits beyond whole bytes, so a 12-bit word becomes 1 and is
            // later reported as 8 bits.
            wordSize = ((RC5ParameterSpec) paramSpec).getWordSize() / 8;
        }
        else
        {
            throw new InvalidParameterSpecException("Invalid " + 
                             "AlgorithmParameterSpec type given" +
                             paramSpec.getClass().getName());
        }
    }
 
    protected void engineInit(byte[] params)
                              throws IOException 
    {
        throw new IOException("Unsupported engineInit method");
    }
 
    protected void engineInit(byte[] params, String format)
                              throws IOException 
    {
        throw new IOException("Unsupported engineInit method");
    }

    protected String engineToString()
    {
        // The word size is shown in bytes, not in the bits the spec uses.
        return "Rounds: " + rounds + ", WordSize: " + wordSize;
    }

}
