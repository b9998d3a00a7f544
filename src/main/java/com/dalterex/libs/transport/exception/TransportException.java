package com.dalterex.libs.transport.exception;

/**
 * Checked failure of the transport layer. The code is one of the transport error numbers
 * (4098 no content length, 4112/4113 upload, 4120 timeout ...); -1 when none was given.
 */
public class TransportException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public TransportException(String msg) {
        super(msg);
        this.code = -1;
    }

    public TransportException(String msg, int code) {
        super(msg);
        this.code = code;
    }

    public TransportException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }
}
