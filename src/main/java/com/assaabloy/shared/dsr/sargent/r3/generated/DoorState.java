/*
 * Maps reported door-state codes to constants, with code 0 meaning no state.
 */
package com.assaabloy.shared.dsr.sargent.r3.generated;

/**
 * States of the door a lock reports. The code on the wire is the ordinal.
 */
public enum DoorState {
    DOORSTATE_NONE,
    DOORSTATE_SECURED,
    DOORSTATE_DOORFORCED,
    DOORSTATE_KEYOVERRIDE,
    DOORSTATE_DOORAJAR,
    DOORSTATE_LAST;

    /**
     * Returns the constant whose ordinal is the code, or null for a code out of range.
     */
    public static DoorState intToEnum(int ordinal) {
        DoorState response = null;
        // Scans in order: 4 gives DOORSTATE_DOORAJAR, 5 the sentinel, and 6 or -1 gives null.
        for (DoorState x : DoorState.values()) {
            if (x.ordinal() == ordinal) {
                response = x;
                break;
            }
        }
        return response;
    }
}
