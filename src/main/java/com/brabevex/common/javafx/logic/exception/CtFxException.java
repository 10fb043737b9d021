/*
 * A checked exception carrying a message and, optionally, a cause; it adds no state or behaviour
 * to Exception.
 */
package com.brabevex.common.javafx.logic.exception;

/**
 * Checked exception of the application: a failure that the caller is expected to report or
 * recover from, such as a missing resource or a configuration file that cannot be written.
 */
public class CtFxException extends Exception {

    public CtFxException(final String message) {
        super(message);
    }

    public CtFxException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
