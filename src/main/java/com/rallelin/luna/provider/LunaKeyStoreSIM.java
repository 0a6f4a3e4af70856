package com.rallelin.luna.provider;

/**
 * The "LunaSIM" key store type: the token's key store under another name.
 */
public class LunaKeyStoreSIM extends LunaKeyStore {
}
