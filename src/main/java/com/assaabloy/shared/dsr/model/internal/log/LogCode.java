/*
 * The codes a LogEntry carries. The code is the only entry field with a public setter, so it can
 * still be changed after the builder has made the entry.
 */
package com.assaabloy.shared.dsr.model.internal.log;

/**
 * What a log entry reports. Several lock events or alarms may share one code; PROPRIETARY covers
 * lock data with no general meaning (the entry then keeps the lock's own name for it).
 */
public enum LogCode {
    ACCESS_GRANTED,
    ACCESS_DENIED,
    DOOR_OPENED,
    DOOR_CLOSED,
    DOOR_LOCKED,
    DOOR_UNLOCKED,
    DOOR_FORCED,
    DOOR_HELD_OPEN,
    KEY_OVERRIDE,
    REQUEST_TO_EXIT,
    MODE_CHANGED,
    LOW_BATTERY,
    TAMPER,
    HARDWARE_FAILURE,
    REMOTE_AUTHORIZATION_REQUEST,
    PROPRIETARY
}
