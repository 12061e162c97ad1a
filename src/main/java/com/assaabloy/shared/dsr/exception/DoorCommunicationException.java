/*
 * An unchecked door communication failure; as a RecoverableDsrRuntimeException it belongs to the
 * failures after which the work may be retried.
 */
package com.assaabloy.shared.dsr.exception;

/**
 * Communication with a door failed.
 */
public class DoorCommunicationException extends RecoverableDsrRuntimeException {

    private static final long serialVersionUID = 1L;

    public DoorCommunicationException(String message) {
        super(message);
    }
}
