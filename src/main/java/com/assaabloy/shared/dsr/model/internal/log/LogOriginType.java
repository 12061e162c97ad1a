/*
 * Two origin kinds; LogOrigin holds one and prints its name.
 */
package com.assaabloy.shared.dsr.model.internal.log;

/**
 * Where a log entry comes from: the lock's controller (its logs and counters) or the door
 * itself (a request made at the door).
 */
public enum LogOriginType {
    CONTROLLER,
    DOOR
}
