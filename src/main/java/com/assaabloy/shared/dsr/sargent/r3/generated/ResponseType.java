/*
 * Maps reply-type codes to constants by position.
 */
package com.assaabloy.shared.dsr.sargent.r3.generated;

/**
 * Kinds of reply a lock gives to a command; the code on the wire is the ordinal. Every kind other than OK and HASDATA is an error.
 */
public enum ResponseType {
    RESPONSETYPE_OK,
    RESPONSETYPE_HASDATA,
    RESPONSETYPE_NOSESSION,
    RESPONSETYPE_BADPARAMETERLEN,
    RESPONSETYPE_LAST;

    /**
     * Returns the constant whose ordinal is the code, or null for a code out of range.
     */
    public static ResponseType intToEnum(int ordinal) {
        ResponseType response = null;
        // Scans in order: 2 gives NOSESSION, 3 BADPARAMETERLEN, 4 the sentinel, and any other code
        // null rather than an error kind.
        for (ResponseType x : ResponseType.values()) {
            if (x.ordinal() == ordinal) {
                response = x;
                break;
            }
        }
        return response;
    }
}
