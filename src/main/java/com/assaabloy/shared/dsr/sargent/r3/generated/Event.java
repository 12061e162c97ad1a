/*
 * Maps event-log codes to constants; each constant's code is its position, so the order is part of
 * the wire format.
 */
package com.assaabloy.shared.dsr.sargent.r3.generated;

/**
 * Events a lock writes to its event log; the code on the wire is the ordinal.
 */
public enum Event {
    EVENT_NONE,
    EVENT_ACCESSGRANTED,
    EVENT_DOOROPEN,
    EVENT_DOORCLOSE,
    EVENT_DOORLOCKED,
    EVENT_DOORUNLOCKED,
    EVENT_KEYOVERRIDE,
    EVENT_PASSAGEMODE,
    EVENT_PRIVACYMODE,
    EVENT_LOWBATTERY,
    EVENT_POWERUP,
    EVENT_CALLIN,
    EVENT_LAST;

    /**
     * Returns the constant whose ordinal is the code, or null for a code out of range.
     */
    public static Event intToEnum(int ordinal) {
        Event response = null;
        // Scans in order: intToEnum(11) is EVENT_CALLIN, 12 is EVENT_LAST, 13 is null.
        for (Event x : Event.values()) {
            if (x.ordinal() == ordinal) {
                response = x;
                break;
            }
        }
        return response;
    }
}
