/*
 * Extends the RC2 parameters with an IV for CBC mode, using the inherited effectiveKeyBits field.
 * engineInit must succeed before encoding, spec conversion or toString, because iv stays null
 * until then. The "Luna" encoding places a one-byte IV length and the IV after the 4-byte key
 * length. The default encoding and byte-array init are inherited and throw IOException.
 */
package com.rallelin.luna.provider.param;

import com.rallelin.luna.LunaAPI;
import com.rallelin.luna.LunaUtils;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.RC2ParameterSpec;

/**
 * RC2CBC Algorithm Parameters <p>
 * Need an encoded format for the effective key length and IV. <p> 
 */
public class LunaParametersRC2Cbc extends LunaParametersRC2 
{
    /**
     * Set only by a successful engineInit, together with effectiveKeyBits.
     */
    private byte[] iv;

    @Override
    protected byte[] engineGetEncoded(String format)
                                      throws IOException 
    {
        if (format.compareToIgnoreCase("Luna") != 0) 
        {
            throw new IOException("LunaRC2CbcParameters: " +
                                  "Unsupported engineGetEncoded method");
        }

        // The array size is fixed at 4 bytes of key bits, 1 length byte and 8 IV bytes, so an
        // 8-byte IV fills it exactly and a shorter one leaves trailing zero bytes.
        byte res[] = new byte[13];
        LunaAPI.EncodeInteger(res, 0, effectiveKeyBits);
        // byteValue keeps only the low 8 bits of the IV length.
        res[4] = new Integer(iv.length).byteValue();
        for (int i=0; i<iv.length; i++) 
        {
            res[i+5] = iv[i];
        }
        return res;
    }

    @Override
    protected AlgorithmParameterSpec 
    engineGetParameterSpec(Class paramSpec) 
                           throws InvalidParameterSpecException
    {
        // The JDK RC2ParameterSpec constructor rejects a null IV or one shorter than 8 bytes, so
        // calling this before init throws IllegalArgumentException.
        AlgorithmParameterSpec paramSpecRC2 = 
                                  new RC2ParameterSpec(effectiveKeyBits,iv);
        if (paramSpec.isInstance(paramSpecRC2)) {
            return paramSpecRC2;
        } else {
            throw new InvalidParameterSpecException("LunaRC2CbcParameters: " +
                             "Invalid AlgorithmParameterSpec type expected");
        }
    }

    @Override
    protected void engineInit(AlgorithmParameterSpec paramSpec)
                              throws InvalidParameterSpecException
    {
        if (paramSpec instanceof RC2ParameterSpec) 
        {
            byte[] ivParam = ((RC2ParameterSpec) paramSpec).getIV();
            // Both fields are assigned only when an IV is present, so a rejected spec leaves the
            // previous state as it was.
            if (ivParam != null) 
            {
                iv = ivParam;
                effectiveKeyBits = ((RC2ParameterSpec) 
                                    paramSpec).getEffectiveKeyBits();
            }
            else 
            {
                throw new InvalidParameterSpecException("LunaRC2CbcParameters:"+
                                                   " IV needed for CBC mode.");
            }
        }
        else 
        {
            throw new InvalidParameterSpecException("LunaRC2CbcParameters: " +
                                               "Invalid AlgorithmParameterSpec"+
                                               " type given" + 
                                               paramSpec.getClass().getName());
        }
   }

    @Override
    protected String engineToString() 
    {
        // Appends the IV to the parent's key-bit text, giving "EffectiveKeyBits: <n>, IV: <iv>".
        return super.engineToString() + ", IV: " + 
                                            LunaUtils.getHexString(iv, false);
    }
}
