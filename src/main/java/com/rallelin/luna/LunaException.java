package com.rallelin.luna;

import java.security.ProviderException;

/**
 * Unchecked exception for failures in the provider and on the token.
 */
public class LunaException extends ProviderException {
    static final long serialVersionUID = 0;

    public LunaException(String message) {
        super(message);
    }

    public LunaException(String message, Throwable cause) {
        super(message, cause);
    }
}
