package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.util.ByteUtils;

/**
 * The lock-mechanism state a lock reports in reply to a retrieve-lock-state manufacturing
 * command: one byte.
 */
public class MfgLockStateDataField {

    private final int lockState;

    public MfgLockStateDataField(int lockState) {
        this.lockState = lockState;
    }

    /**
     * @throws IllegalArgumentException for an empty array
     */
    public static MfgLockStateDataField fromByteArray(byte[] data) {
        if (data.length < 1) {
            throw new IllegalArgumentException("No lock state");
        }
        return new MfgLockStateDataField(ByteUtils.unsignedByteToInt(data[0]));
    }

    /**
     * @return 0 to 255
     */
    public int getLockState() {
        return lockState;
    }

    public byte[] toByteArray() {
        return new byte[] { (byte) lockState };
    }

    @Override
    public String toString() {
        return "lockState=" + lockState;
    }
}
