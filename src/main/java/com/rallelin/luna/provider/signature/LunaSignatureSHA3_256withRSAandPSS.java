/*
 * Sets up an RSA signature engine with PSS padding, passing a fixed mechanism value to
 * LunaSignatureRSA. It takes a caller's parameter spec by initialising a "PSS" AlgorithmParameters
 * object from the Luna provider with it. When that succeeds, the object is stored in the inherited
 * mAlgParams field, and a null spec is refused first.
 */
package com.rallelin.luna.provider.signature;

import com.rallelin.luna.exception.LunaException;
import com.rallelin.luna.provider.LunaProvider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class LunaSignatureSHA3_256withRSAandPSS extends LunaSignatureRSA {
    /** Creates a new instance of LunaSignatureSHA3_256withRSAandPSS */
    public LunaSignatureSHA3_256withRSAandPSS() {
        // This fixed mechanism value, 99, is the only difference from the sibling PSS classes,
        // which pass 103, 100 and 101.
        super(99L);
    }

    @Override
    protected void engineSetParameter(AlgorithmParameterSpec AlgParamSpec) throws InvalidAlgorithmParameterException {
        // Null is turned away before the provider is asked for anything.
        if (AlgParamSpec == null) {
            throw new InvalidAlgorithmParameterException("Parameter spec is null");
        }
        try {
            // get the AlgorithmParameter for PSS from the LunaProvider
            mAlgParams = AlgorithmParameters.getInstance(
                    "PSS",
                    LunaProvider.getInstance()
            );
            // initialize the AlgorithmParameters object with the parameter spec
            mAlgParams.init(AlgParamSpec);
        } catch (InvalidParameterSpecException ipsex) {
            // Rejection by the PSS parameters object becomes InvalidAlgorithmParameterException,
            // the checked type the Signature API declares, with the cause kept.
            throw new InvalidAlgorithmParameterException("Bad parameter spec", ipsex);
        } catch (NoSuchAlgorithmException nsaex) {
            // The overridden method can only declare InvalidAlgorithmParameterException, so a
            // missing PSS algorithm in the provider is wrapped in an unchecked LunaException.
            throw new LunaException("PSS algorithm not found in Luna provider", nsaex);
        }
    }
}
