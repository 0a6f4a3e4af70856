package com.rallelin.luna.provider.keyagree;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaKeyAgreementDh extends javax.crypto.KeyAgreementSpi {
}
