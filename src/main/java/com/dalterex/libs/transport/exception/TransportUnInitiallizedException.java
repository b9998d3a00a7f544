package com.dalterex.libs.transport.exception;

/**
 * Thrown when a transport is used before init gave it a usable connection info.
 */
public class TransportUnInitiallizedException extends TransportException {

    private static final long serialVersionUID = 1L;

    public TransportUnInitiallizedException(String msg) {
        super(msg);
    }
}
