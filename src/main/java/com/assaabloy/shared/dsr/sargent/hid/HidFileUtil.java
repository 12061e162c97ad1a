/*
 * Formats log lines with a bracketed prefix of door, serial number and, in the first overload,
 * session. String concatenation prints any null part as "null".
 */
package com.assaabloy.shared.dsr.sargent.hid;

/**
 * Log lines about a door's HID reader and credential controller, led by the door, the lock's
 * serial number and the session, so that one reader's exchange can be picked out of the log.
 */
public final class HidFileUtil {

    private HidFileUtil() {
    }

    public static String log(String middlewareDoorId, String serialNumber, Long sessionId, String message) {
        return "[door " + middlewareDoorId + ", serial " + serialNumber + ", session " + sessionId + "] " + message;
    }

    /**
     * Gives the same prefix with the session part left out.
     */
    public static String log(String middlewareDoorId, String serialNumber, String message) {
        return "[door " + middlewareDoorId + ", serial " + serialNumber + "] " + message;
    }
}
