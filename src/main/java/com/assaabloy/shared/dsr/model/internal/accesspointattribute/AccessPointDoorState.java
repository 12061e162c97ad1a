/*
 * Five door states; NONE is a constant of its own, separate from CLOSED.
 */
package com.assaabloy.shared.dsr.model.internal.accesspointattribute;

/**
 * The state of the door a lock sits on.
 */
public enum AccessPointDoorState {
    NONE, CLOSED, OPEN, FORCED_OPEN, DOOR_HELD
}
