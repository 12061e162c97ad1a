/*
 * Frames and reads manufacturing commands: each subclass passes its kind to the constructor and
 * supplies reply data, toByteArray puts the kind byte in front, and unmarshall reverses this,
 * choosing the subclass from the first byte and the request or reply constructor from whether any
 * bytes follow.
 */
package com.assaabloy.shared.dsr.sargent.r3.mfg;

import com.assaabloy.shared.dsr.sargent.r3.queryfield.MfgLockStateDataField;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.MfgRawVoltageDataField;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;

import java.util.Arrays;

/**
 * A manufacturing (factory test) command, carried by a CMD_MFGCOMMAND command as
 * {@code [kind][reply data]}. The request has no reply data; the lock answers with the same kind
 * holding it.
 */
public abstract class ManufacturingCommand {

    /**
     * Kind bytes; 0 and every value above 2 fall to the default branch of unmarshall.
     */
    static final int RETRIEVE_LOCK_STATE = 1;
    static final int GET_RAW_ADC_DATA = 2;

    private final int kind;

    ManufacturingCommand(int kind) {
        this.kind = kind;
    }

    /**
     * @return the reply data, empty for a request
     */
    protected abstract byte[] getReplyData();

    public byte[] toByteArray() {
        byte[] reply = getReplyData();
        byte[] bytes = new byte[1 + reply.length];
        // Only the low eight bits of kind are written, enough for kinds 1 and 2.
        bytes[0] = (byte) kind;
        System.arraycopy(reply, 0, bytes, 1, reply.length);
        return bytes;
    }

    /**
     * Reads a manufacturing command as {@link #toByteArray()} writes it.
     *
     * @throws IllegalArgumentException for an empty array or an unknown kind
     */
    public static ManufacturingCommand unmarshall(byte[] bytes) {
        if (bytes.length == 0) {
            throw new IllegalArgumentException("Empty manufacturing command");
        }
        // For a one-byte array this is empty, which picks the request constructor: {0x01} reads
        // back as a lock-state request, while {0x01, data...} parses data as the lock state.
        byte[] reply = Arrays.copyOfRange(bytes, 1, bytes.length);
        switch (ByteUtils.unsignedByteToInt(bytes[0])) {
        case RETRIEVE_LOCK_STATE:
            return reply.length == 0 ? new ManufacturingCommandRetrieveLockState()
                    : new ManufacturingCommandRetrieveLockState(MfgLockStateDataField.fromByteArray(reply));
        case GET_RAW_ADC_DATA:
            return reply.length == 0 ? new ManufacturingCommandGetRawADCData()
                    : new ManufacturingCommandGetRawADCData(MfgRawVoltageDataField.fromByteArray(reply));
        default:
            throw new IllegalArgumentException("Unknown manufacturing command " + bytes[0]);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
