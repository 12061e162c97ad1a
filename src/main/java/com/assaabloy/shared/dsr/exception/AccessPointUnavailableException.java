/*
 * An unchecked exception carrying only a message, so callers need not declare it.
 */
package com.assaabloy.shared.dsr.exception;

/**
 * No session to the access point is open.
 */
public class AccessPointUnavailableException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AccessPointUnavailableException(String message) {
        super(message);
    }
}
