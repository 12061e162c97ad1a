/*
 * A checked exception with only a message, so callers must catch or declare it, unlike the runtime
 * exceptions used beside it.
 */
package com.assaabloy.shared.dsr.dao;

/**
 * A data access call could not give what was asked, such as a free user position on a door.
 */
public class DAOException extends Exception {

    private static final long serialVersionUID = 1L;

    public DAOException(String message) {
        super(message);
    }
}
