/*
 * A checked exception with only a message; unlike the door communication exceptions, it is not a
 * runtime exception.
 */
package com.assaabloy.shared.dsr.exception;

/**
 * An R3 command to a lock did not give the expected answer.
 */
public class R3CommandsException extends Exception {

    private static final long serialVersionUID = 1L;

    public R3CommandsException(String message) {
        super(message);
    }
}
