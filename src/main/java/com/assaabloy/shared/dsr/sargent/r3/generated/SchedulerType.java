/*
 * Maps call-in scheduler codes to constants, code 0 being HARDON and 6 OFF.
 */
package com.assaabloy.shared.dsr.sargent.r3.generated;

/**
 * Kinds of call-in scheduler a lock runs. The code on the wire is the ordinal.
 */
public enum SchedulerType {
    SCHEDULERTYPE_HARDON,
    SCHEDULERTYPE_SIMPLE,
    SCHEDULERTYPE_DOM,
    SCHEDULERTYPE_DOW,
    SCHEDULERTYPE_COMMUSER,
    SCHEDULERTYPE_HOD,
    SCHEDULERTYPE_OFF,
    SCHEDULERTYPE_LAST;

    /**
     * Returns the constant whose ordinal is the code, or null for a code out of range.
     */
    public static SchedulerType intToEnum(int ordinal) {
        SchedulerType response = null;
        // Scans values() in order: 5 gives SCHEDULERTYPE_HOD, 7 the sentinel, and 8 or any
        // negative code gives null.
        for (SchedulerType x : SchedulerType.values()) {
            if (x.ordinal() == ordinal) {
                response = x;
                break;
            }
        }
        return response;
    }
}
