/*
 * A static mapping with no state. A missing reading and any lock state other than 0 or 1 both give
 * UNKNOWN.
 */
package com.assaabloy.shared.dsr.sargent.r3;

import com.assaabloy.shared.dsr.model.internal.accesspointattribute.AccessPointLockState;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.MfgLockStateDataField;

/**
 * Turns a lock's manufacturing lock-state reading into the access point's lock state: 0 is
 * unlocked, 1 locked.
 */
public final class AccessPointLockStateTranslator {

    private AccessPointLockStateTranslator() {
    }

    public static AccessPointLockState getAccessPointLockState(MfgLockStateDataField lockStateDataField) {
        if (lockStateDataField == null) {
            return AccessPointLockState.UNKNOWN;
        }
        // Example: a reading of 2 falls to the default branch and gives UNKNOWN, the same result
        // as a null field.
        switch (lockStateDataField.getLockState()) {
            case 0:
                return AccessPointLockState.UNLOCKED;
            case 1:
                return AccessPointLockState.LOCKED;
            default:
                return AccessPointLockState.UNKNOWN;
        }
    }
}
