package com.assaabloy.shared.dsr.sargent.r3.response;

/**
 * A lock answered a command with an error reply.
 */
public class ErrorResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final transient ResponseCommandTypeError error;

    public ErrorResponseException(ResponseCommandTypeError error) {
        super(error.getResponseType() + " in reply to " + error.getCommandResponse());
        this.error = error;
    }

    public ResponseCommandTypeError getError() {
        return error;
    }
}
