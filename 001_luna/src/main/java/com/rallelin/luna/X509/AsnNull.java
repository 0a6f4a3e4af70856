package com.rallelin.luna.X509;

/**
 * Shell until its issue (SHELL).
 */
public class AsnNull extends AsnBase {
}
