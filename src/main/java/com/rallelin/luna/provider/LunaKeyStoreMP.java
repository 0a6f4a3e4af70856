package com.rallelin.luna.provider;

/**
 * The "LunaMP" key store type: the token's key store under another name.
 */
public class LunaKeyStoreMP extends LunaKeyStore {
}
