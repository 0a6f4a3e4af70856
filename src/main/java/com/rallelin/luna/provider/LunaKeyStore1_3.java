package com.rallelin.luna.provider;

/**
 * The "Luna1_3" key store type: the token's key store under another name.
 */
public class LunaKeyStore1_3 extends LunaKeyStore {
}
