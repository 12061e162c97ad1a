/*
 * Maps access-mode codes to constants; with one constant, only code 0 resolves.
 */
package com.assaabloy.shared.dsr.sargent.r3.generated;

/**
 * Access modes a lock time zone can set. Codes are declaration positions; only the sentinel is named.
 */
public enum AccessMode {
    ACCESSMODE_LAST;

    /**
     * Maps by declaration position; any value out of range returns null.
     */
    public static AccessMode intToEnum(int ordinal) {
        AccessMode response = null;
        // Scans values() in order; intToEnum(0) returns ACCESSMODE_LAST, while 1 or -1 matches
        // nothing and returns null.
        for (AccessMode x : AccessMode.values()) {
            if (x.ordinal() == ordinal) {
                response = x;
                break;
            }
        }
        return response;
    }
}
