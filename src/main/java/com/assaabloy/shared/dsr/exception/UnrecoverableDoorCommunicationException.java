/*
 * An unchecked exception that does not extend RecoverableDsrRuntimeException, so a catch of the
 * recoverable type lets it pass. It carries a reason that callers can branch on.
 */
package com.assaabloy.shared.dsr.exception;

/**
 * Communication with a door failed in a way that retrying does not mend.
 */
public class UnrecoverableDoorCommunicationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Set once in the constructor; it is null if the caller passes null.
     */
    private final DoorCommunicationErrorReason errorReason;

    public UnrecoverableDoorCommunicationException(String message, DoorCommunicationErrorReason errorReason) {
        super(message);
        this.errorReason = errorReason;
    }

    public DoorCommunicationErrorReason getErrorReason() {
        return errorReason;
    }
}
