package com.rallelin.luna;

/**
 * The partition can hold no more objects.
 */
public class LunaPartitionFullException extends LunaException {
    static final long serialVersionUID = 0;

    public LunaPartitionFullException(String message, LunaCryptokiException cause) {
        super(message, cause);
    }
}
