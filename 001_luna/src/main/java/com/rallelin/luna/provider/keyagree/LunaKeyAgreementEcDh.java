package com.rallelin.luna.provider.keyagree;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaKeyAgreementEcDh extends javax.crypto.KeyAgreementSpi {
}
