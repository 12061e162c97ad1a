/*
 * The unchecked base of retryable failures; DoorCommunicationException and its timeout subclass
 * extend it, so one catch of this type covers both.
 */
package com.assaabloy.shared.dsr.exception;

/**
 * A failure after which the work on a door may be tried again.
 */
public class RecoverableDsrRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RecoverableDsrRuntimeException(String message) {
        super(message);
    }
}
