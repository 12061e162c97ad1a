/*
 * Only two states exist; no constant marks a user the lock already holds.
 */
package com.assaabloy.shared.dsr.model.external;

/**
 * Sync state of a user stored for a lock: PENDING until the lock has it, DELETED once marked for
 * removal from the lock.
 */
public enum SargentUserStatus {
    PENDING,
    DELETED
}
