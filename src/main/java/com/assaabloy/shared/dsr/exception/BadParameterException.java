/*
 * An unchecked exception with only a message, which is the only place the offending parameter can
 * be named.
 */
package com.assaabloy.shared.dsr.exception;

/**
 * A parameter has a value that cannot be used.
 */
public class BadParameterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BadParameterException(String message) {
        super(message);
    }
}
