/*
 * Maps time-zone mode codes to constants; with one constant, only code 0 resolves.
 */
package com.assaabloy.shared.dsr.sargent.r3.generated;

/**
 * Modes of a lock time zone. Codes are declaration positions; only the sentinel is named.
 */
public enum TimeZoneMode {
    TIMEZONEMODE_LAST;

    /**
     * Maps by declaration position; any value out of range returns null.
     */
    public static TimeZoneMode intToEnum(int ordinal) {
        TimeZoneMode response = null;
        // Scans values() in order; intToEnum(0) returns TIMEZONEMODE_LAST, while 1 or -1 matches
        // nothing and returns null.
        for (TimeZoneMode x : TimeZoneMode.values()) {
            if (x.ordinal() == ordinal) {
                response = x;
                break;
            }
        }
        return response;
    }
}
