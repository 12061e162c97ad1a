/*
 * A plain enum of three bolt states; UNKNOWN is a value of its own.
 */
package com.assaabloy.shared.dsr.model.internal.accesspointattribute;

/**
 * The state of a lock's bolt, as its manufacturing lock-state reading gives it.
 */
public enum AccessPointLockState {
    UNLOCKED, LOCKED, UNKNOWN
}
