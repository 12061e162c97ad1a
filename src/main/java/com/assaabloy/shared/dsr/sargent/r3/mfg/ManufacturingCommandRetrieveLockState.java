/*
 * Carries the lock-state manufacturing command; a null field marks the request, a non-null one the
 * reply.
 */
package com.assaabloy.shared.dsr.sargent.r3.mfg;

import com.assaabloy.shared.dsr.sargent.r3.queryfield.MfgLockStateDataField;

/**
 * Asks the lock for the state of its lock mechanism; the reply carries it.
 */
public class ManufacturingCommandRetrieveLockState extends ManufacturingCommand {

    /**
     * Null for the request; set once and never changed.
     */
    private final MfgLockStateDataField lockState;

    /** The request. */
    public ManufacturingCommandRetrieveLockState() {
        this(null);
    }

    /** The lock's reply. */
    public ManufacturingCommandRetrieveLockState(MfgLockStateDataField lockState) {
        super(RETRIEVE_LOCK_STATE);
        this.lockState = lockState;
    }

    /**
     * @return the state the lock replied with, null for the request
     */
    public MfgLockStateDataField getLockState() {
        return lockState;
    }

    @Override
    protected byte[] getReplyData() {
        // Empty for the request, so toByteArray yields the single byte 1; otherwise the state
        // follows that kind byte.
        return lockState == null ? new byte[0] : lockState.toByteArray();
    }
}
