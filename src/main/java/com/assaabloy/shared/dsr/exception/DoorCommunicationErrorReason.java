/*
 * Reasons that UnrecoverableDoorCommunicationException carries to say why a door exchange ended.
 */
package com.assaabloy.shared.dsr.exception;

/**
 * Why a door communication could not be completed.
 */
public enum DoorCommunicationErrorReason {
    INTERMEDIATE_FW_UPGRADE,
    /**
     * The lock answered the command with an error.
     */
    ERROR_RESPONSE
}
