/*
 * A checked exception with only a message, so each caller that parses firmware versions must
 * handle it.
 */
package com.assaabloy.shared.dsr.exception;

/**
 * A lock firmware version string could not be read.
 */
public class FirmwareException extends Exception {

    private static final long serialVersionUID = 1L;

    public FirmwareException(String message) {
        super(message);
    }
}
