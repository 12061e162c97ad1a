/*
 * Base of every command the server and the lock exchange. A subclass fixes the command code in its
 * constructor and supplies the data bytes through getData, and toByteArray puts the three-byte
 * header in front. CommandFactory.unmarshall reads the same layout back, so any change to the
 * header here must be matched there. The sequence number is the only mutable state; it is set
 * after construction, by the sender or by CommandFactory.
 */
package com.assaabloy.shared.dsr.sargent.r3.command;

import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

/**
 * One command of the lock protocol, as it travels in a packet's payload:
 * {@code [length counting itself][CmdCommand ordinal][sequence number][data]}. The sequence number
 * is one byte; 0xFF stands for none (-1), which is what unsolicited data from a lock carries and
 * what a reply echoes for a command sent without one.
 */
public abstract class Command {

    /** Sequence number of a command that has none. */
    public static final int NO_SEQUENCE_NUMBER = -1;

    /** Bytes before the data: length, command code and sequence number. */
    static final int HEADER_LENGTH = 3;

    /**
     * The length byte is unsigned, so a whole command is at most 255 bytes including the header,
     * which leaves at most 252 bytes of data.
     */
    private static final int MAX_LENGTH = 0xFF;

    private final CmdCommand command;
    private int sequenceNumber = NO_SEQUENCE_NUMBER;

    protected Command(CmdCommand command) {
        this.command = command;
    }

    public CmdCommand getCommand() {
        return command;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * @param sequenceNumber 0 to 254, or -1 for none
     */
    public void setSequenceNumber(int sequenceNumber) {
        // The value is stored without a check. toByteArray writes only its low byte, so -1 goes
        // out as 0xFF.
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * @return the bytes after the sequence number
     */
    public abstract byte[] getData();

    /**
     * @return the command as it travels in a packet's payload
     * @throws IllegalArgumentException if the command does not fit its one-byte length
     */
    public byte[] toByteArray() {
        byte[] data = getData();
        int length = HEADER_LENGTH + data.length;
        if (length > MAX_LENGTH) {
            throw new IllegalArgumentException(command + " too long for one command: " + length + " bytes");
        }
        byte[] bytes = new byte[length];
        // The length counts the header too: a command with 2 data bytes writes length 5.
        bytes[0] = (byte) length;
        // The code byte is the enum ordinal, so reordering the CmdCommand constants changes the
        // codes sent on the wire.
        bytes[1] = (byte) command.ordinal();
        bytes[2] = (byte) sequenceNumber;
        System.arraycopy(data, 0, bytes, HEADER_LENGTH, data.length);
        return bytes;
    }

    @Override
    public String toString() {
        // getData is called again here, so every toString builds the data afresh.
        return command + " seq " + sequenceNumber + " [" + HexStringUtils.toHex(getData(), " ") + "]";
    }
}
