/*
 * Holds RSA-OAEP parameters as three numeric codes plus optional label bytes, filled through
 * engineInit from either a LunaParameterSpecOAEP or a standard OAEPParameterSpec. Both init paths
 * accept only SHA-1 hashing, MGF1 and a specified source, so after a successful init the codes are
 * always 544, 1 and 1. engineGetEncoded("Luna") packs the codes and the label into a flat byte
 * layout. engineGetParameterSpec maps the codes back into a LunaParameterSpecOAEP. Byte-array
 * initialization and the default encoding are not supported and throw IOException.
 */
package com.rallelin.luna.provider.param;

import com.rallelin.luna.LunaAPI;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public class LunaParametersOAEP extends AlgorithmParametersSpi
{
    // PKCS#11 codes: 544 = CKM_SHA_1, 1 = CKG_MGF1_SHA1, 1 = CKZ_DATA_SPECIFIED
    private long mHashType;
    private long mMgfType;
    private long mSourceType;
    /**
     * Label bytes taken from the spec's source, or null when none was given, which encodes as
     * length 0.
     */
    private byte[] mSourceData;

    public LunaParametersOAEP()
    {
        super();
    }

    protected byte[] engineGetEncoded() throws IOException
    {
        throw new IOException("LunaParametersOAEP: Unsupported engineGetEncoded method");
    }

    protected byte[] engineGetEncoded(String format) throws IOException
    {
        // Only the format name "Luna" is accepted, compared without regard to case; a null format
        // throws NullPointerException here.
        if (format.compareToIgnoreCase("Luna") != 0)
        {
            throw new IOException("LunaParametersOAEP: Unsupported engineGetEncoded method");
        }
        int sourceLen = 0;

        if (mSourceData != null)
        {
            sourceLen = mSourceData.length;
        }
        // Layout is the hash code at offset 0, the MGF code at 4, the source type at 8, the label
        // length at 12 and the label bytes from 16, so a 3-byte label gives a 19-byte array and no
        // label gives 16 bytes.
        byte res[] = new byte[16 + sourceLen];

        // The long codes are cast to int so each fits one 4-byte slot.
        LunaAPI.EncodeInteger(res, 0, (int) mHashType);
        LunaAPI.EncodeInteger(res, 4, (int) mMgfType);
        LunaAPI.EncodeInteger(res, 8, (int) mSourceType);
        LunaAPI.EncodeInteger(res, 12, sourceLen);

        for (int i = 0; i < sourceLen; i++)
        {
            res[i + 16] = mSourceData[i];
        }
        return res;
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException
    {
        String hashType = null;
        int mgfType = 0;
        int sourceType = 0;

        // Only the codes stored by the init paths are translated; before any init the fields are
        // 0, so the spec gets a null hash name and types of 0.
        if (mHashType == 544L)
        {
            hashType = "SHA1";
        }
        if (mMgfType == 1L)
        {
            mgfType = 1;
        }
        if (mSourceType == 1L)
        {
            sourceType = 1;
        }

        LunaParameterSpecOAEP paramSpecOAEP = new LunaParameterSpecOAEP(hashType, mgfType, sourceType, mSourceData);

        // The requested class must accept a LunaParameterSpecOAEP instance, so
        // LunaParameterSpecOAEP.class or AlgorithmParameterSpec.class succeed and unrelated
        // classes throw.
        if (paramSpec.isInstance(paramSpecOAEP) )
        {
            return paramSpecOAEP;
        }
        else
        {
            throw new InvalidParameterSpecException("LunaParametersOAEP: Invalid AlgorithmParameterSpec class");
        }
     }

    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
    {
        // The Luna spec is tested first; a spec of neither type, null included, returns without
        // changing any field.
        if (paramSpec instanceof LunaParameterSpecOAEP )
        {
            initLuna(paramSpec);
        }
        else if (paramSpec instanceof OAEPParameterSpec)
        {
            initNonLuna(paramSpec);
        }
        return;
    }

    private void initLuna(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
    {
        LunaParameterSpecOAEP paramSpecOAEP = (LunaParameterSpecOAEP) paramSpec;

        // The hash name must equal "SHA1" exactly, case included, and each check throws on the
        // first unsupported value.
        if (paramSpecOAEP.GetHashMechType().equals("SHA1") )
        {
            mHashType = 544L;
        }
        else
        {
            throw new InvalidParameterSpecException("LunaParametersOAEP: Invalid hash mechanism (" + paramSpecOAEP.GetHashMechType() + ").");
        }

        if (paramSpecOAEP.GetMgfType() == 1)
        {
            mMgfType = 1L;
        }
        else
        {
            throw new InvalidParameterSpecException("LunaParametersOAEP: Invalid MGF type (" + paramSpecOAEP.GetMgfType()+ ").");
        }

        if (paramSpecOAEP.GetSourceType() == 1)
        {
            mSourceType = 1L;
        }
        else
        {
            throw new InvalidParameterSpecException("LunaParametersOAEP: Invalid source type (" + paramSpecOAEP.GetSourceType() + ").");
        }

        // Stored as the spec returns it; a null here later encodes as a zero-length label.
        mSourceData = paramSpecOAEP.GetSourceData();
    }

    private void initNonLuna(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
    {
        OAEPParameterSpec parmSpecOAEP = (OAEPParameterSpec) paramSpec;

        // The MGF name is compared case-sensitively, while the digest name may be "SHA1" or
        // "SHA-1" in any case.
        if (!parmSpecOAEP.getMGFAlgorithm().equals("MGF1") )
        {
            throw new InvalidParameterSpecException("LunaParametersOAEP: Unsupported MGF type (" + parmSpecOAEP.getMGFAlgorithm()+ ").");
        }
        String digestAlg = parmSpecOAEP.getDigestAlgorithm();

        if (!digestAlg.equalsIgnoreCase("SHA1") && !digestAlg.equalsIgnoreCase("SHA-1") )
        {
            throw new InvalidParameterSpecException("LunaParametersOAEP: Unsupported hash mechanism (" + parmSpecOAEP.getDigestAlgorithm() + ").");
        }
        // MGF1 is stored with SHA-1 only, so MGF1 parameters naming another hash are refused.
        if (parmSpecOAEP.getMGFParameters() instanceof MGF1ParameterSpec)
        {
            String mgfDigestAlg = ((MGF1ParameterSpec) parmSpecOAEP.getMGFParameters()).getDigestAlgorithm();
            if (!mgfDigestAlg.equalsIgnoreCase("SHA1") && !mgfDigestAlg.equalsIgnoreCase("SHA-1") )
            {
                throw new InvalidParameterSpecException("LunaParametersOAEP: Unsupported MGF1 hash mechanism (" + mgfDigestAlg + ").");
            }
        }

        // Reached only when every check passed, so the fixed codes match what initLuna stores; MGF
        // parameters that are not an MGF1ParameterSpec, null included, skip the MGF digest check
        // above.
        mHashType = 544L;
        mMgfType = 1L;
        mSourceType = 1L;

        PSource source = parmSpecOAEP.getPSource();

        // Only a PSpecified source carries label bytes, and PSource.PSpecified.DEFAULT yields an
        // empty array that encodes with length 0; any other PSource subclass stores null.
        if (source instanceof PSource.PSpecified)
        {
            mSourceData = ((PSource.PSpecified) source).getValue();
        }
        else
        {
            mSourceData = null;
        }
    }

    protected void engineInit(byte[] params) throws IOException
    {
        throw new IOException("LunaIvParameters: Unsupported engineInit method");
    }

    protected void engineInit(byte[] params, String format) throws IOException
    {
        throw new IOException("LunaIvParameters: Unsupported engineInit method");
    }

    protected String engineToString()
    {
        // Fixed text, independent of the stored fields and of whether init ran.
        return new String("OAEP(SHA1, MGF1, DATA_SPECIFIED)");
    }
}
