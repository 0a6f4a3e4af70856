/*
 * Adds a CBC IV to the RC5 parameters by overriding the getEncoded and getSpec hooks, so the
 * parent's format check and spec-class check apply unchanged. engineInit must succeed first,
 * because iv stays null until then.
 */
package com.rallelin.luna.provider.param;

import com.rallelin.luna.LunaUtils;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.RC5ParameterSpec;

/**
 * RC5CBC Algorithm Parameters <p>
 * Encoded as the RC5 parameters followed by: 
 *    <li>Length of IV (1 byte).
 *    <li>The IV itself (arbitrary length).
 * <p> 
 */
public class LunaParametersRC5Cbc extends LunaParametersRC5 
{
    private byte[] iv;

    @Override
    protected byte[] getEncoded() 
    {
        byte [] rc5 = super.getEncoded();
        // The result is the parent's 8 bytes, one IV length byte, then the IV, so an 8-byte IV
        // gives 17 bytes; byteValue keeps only the low 8 bits of the length.
        byte [] res = new byte[rc5.length + 1 + iv.length];
        System.arraycopy(rc5, 0, res, 0, rc5.length);
        res[rc5.length] = new Integer(iv.length).byteValue();
        System.arraycopy(iv, 0, res, rc5.length + 1, iv.length);
        return res;
    }

    @Override
    protected RC5ParameterSpec getSpec() 
    {
        // The JDK constructor reads the IV from offset 0 and needs at least 2 × word-size bytes,
        // so 8 bytes for 32-bit words.
        return new RC5ParameterSpec(1, rounds, wordSize*8, iv);
    }

    @Override
    protected void engineInit(AlgorithmParameterSpec paramSpec)
                              throws InvalidParameterSpecException 
    {
        // The parent rejects non-RC5 specs first and sets rounds and word size, so the cast below
        // cannot fail.
        super.engineInit(paramSpec);
        byte[] ivParam = ((RC5ParameterSpec) paramSpec).getIV();
        if (ivParam != null) 
        {
            iv = ivParam;
        }
        else 
        {
            throw new InvalidParameterSpecException("IV required for CBC mode.");
        }
    }

    @Override
    protected String engineToString() 
    {
        // Adds the IV after the parent's rounds and word-size text.
        return super.engineToString() + ", IV: " + 
                                            LunaUtils.getHexString(iv, false);
    }
}
