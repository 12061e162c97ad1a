/*
 * An unchecked exception whose message joins the door id and the cause, e.g. "D1" and "user table
 * full" give "Data limit exceeded on door D1: user table full".
 */
package com.assaabloy.shared.dsr.exception;

/**
 * The access point has no room left for more data, such as users.
 */
public class AccessPointDataLimitExceededException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AccessPointDataLimitExceededException(String middlewareDoorId, String cause) {
        super("Data limit exceeded on door " + middlewareDoorId + ": " + cause);
    }
}
