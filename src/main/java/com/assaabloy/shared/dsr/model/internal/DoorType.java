/*
 * Two hardware kinds with no data attached.
 */
package com.assaabloy.shared.dsr.model.internal;

/**
 * Kind of door hardware, as the lock type in a serial number gives it.
 */
public enum DoorType {
    LOCK, EXIT_DEVICE
}
