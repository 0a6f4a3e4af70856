package com.rallelin.luna.provider.signature;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaSignatureSHA256withECDSA extends java.security.SignatureSpi {
}
