/*
 * Unchecked exception for application startup failures; its constructors pass an optional message
 * or cause to RuntimeException.
 */
package com.dalterex.app.ui.fw.crash;

/**
 * app 启动异常
 */
public class ApplicationBootException extends RuntimeException {

    public ApplicationBootException() {
    }

    public ApplicationBootException(String message) {
        super(message);
    }

    public ApplicationBootException(Throwable cause) {
        super(cause);
    }
}
