/*
 * Five upgrade states; the declaration order runs from the start of an upgrade to its outcome.
 */
package com.assaabloy.shared.dsr.model.internal;

/**
 * Where a firmware upgrade of a lock stands.
 */
public enum FirmwareUpgradeStatus {
    INITIATED, INPROGRESS, UPLOAD_SUCCESS, SUCCESS, FAILED
}
