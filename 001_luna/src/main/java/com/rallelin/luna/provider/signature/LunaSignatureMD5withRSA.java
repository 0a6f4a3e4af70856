package com.rallelin.luna.provider.signature;

/**
 * Shell until its issue (SHELL).
 */
public abstract class LunaSignatureMD5withRSA extends java.security.SignatureSpi {
}
