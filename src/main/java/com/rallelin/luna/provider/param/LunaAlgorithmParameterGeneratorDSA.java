/*
 * Produces DSA domain parameters without computing them in Java. It asks the token for a DSA key
 * pair from only a sized p buffer, reads p, q and g back from the resulting public key, and loads
 * them into an AlgorithmParameters object from the provider named LunaProvider. The key size comes
 * from engineInit(int) or defaults to 1024 bits, and spec-based initialization throws. The
 * generated public key is deleted and the session freed in the finally block.
 */
package com.rallelin.luna.provider.param;

import com.rallelin.luna.LunaAPI;
import com.rallelin.luna.LunaException;
import com.rallelin.luna.LunaSession;
import com.rallelin.luna.LunaSessionManager;
import com.rallelin.luna.LunaSlotManager;
import com.rallelin.luna.provider.key.LunaPublicKeyDsa;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * Generates DSA parameters by having the token generate a temporary keypair
 * and reading the parameters from its public key.
 * 
 * 
 */
public class LunaAlgorithmParameterGeneratorDSA extends
    AlgorithmParameterGeneratorSpi {
  /**
   * Key size in bits; the default of 1024 gives a 128-byte p buffer in engineGenerateParameters.
   */
  private int mKeySize = 1024;

  @Override
  public void engineInit(AlgorithmParameterSpec genParamSpec,
      SecureRandom random) throws InvalidAlgorithmParameterException {
    throw new UnsupportedOperationException("Unsupported init method");
  }

  @Override
  public void engineInit(int keysize, SecureRandom random) {
    mKeySize = keysize;
  }

  @Override
  public AlgorithmParameters engineGenerateParameters() {
    LunaSlotManager slotManager = LunaSlotManager.getInstance();
    LunaAPI lunaAPI = slotManager.getLunaAPI();
    LunaPublicKeyDsa genKey = null;
    AlgorithmParameters algParams = null;

    LunaSession session = LunaSessionManager.getSession();

    try {
      // Generate a temporary keypair
      byte[] p = new byte[mKeySize / 8];
      // The p buffer's length carries the requested size to the token, while q and g are passed
      // empty.
      p[0] = 1;
      byte[] q = new byte[] {};
      byte[] g = new byte[] {};

      int keyHandles[] = lunaAPI.GenerateDsaKeyPair(session
          .GetSessionHandle(), p, q, g);
      // Only the handle at index 0 is wrapped, and that public key's getParams supplies the
      // DSAParameterSpec.
      genKey = new LunaPublicKeyDsa(keyHandles[0], session.getSlot());

      DSAParameterSpec params = (DSAParameterSpec) genKey.getParams();
      algParams = AlgorithmParameters.getInstance("DSA", "LunaProvider");
      algParams.init(params);
    } catch (NoSuchAlgorithmException nsae) {
      // If the LunaProvider DSA parameters class or the provider cannot be found, the method
      // returns null instead of throwing.
      algParams = null;
    } catch (NoSuchProviderException nspe) {
      algParams = null;
    } catch (InvalidParameterSpecException ipse) {
      throw new LunaException(
          "Can't get parameters from generated keypair", ipse);
    } finally {
      // genKey stays null if the token call threw, so deletion is attempted only after a handle
      // was wrapped, and a handle of zero or less is skipped.
      if (genKey != null && genKey.GetKeyHandle() > 0) {
        lunaAPI.DeleteKey(session.GetSessionHandle(), genKey.GetKeyHandle());
      }
      session.Free();
    }
    return algParams;
  }
}
