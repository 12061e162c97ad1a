/*
 * Reverses Command.toByteArray. unmarshall reads the code and the sequence number from the header,
 * copies the bytes that follow as data, and lets one branch per code rebuild the command; replies
 * are handed to ResponseCommand instead. It takes the array's own length as the command's length
 * and does not read the length byte. unmarshallMfgCommand walks a packet payload command by
 * command, using each length byte, and passes the first manufacturing command it finds to
 * unmarshall. Every failure is raised as IllegalArgumentException.
 */
package com.assaabloy.shared.dsr.sargent.r3.command;

import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.ConfigItem;
import com.assaabloy.shared.dsr.sargent.r3.mfg.ManufacturingCommand;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.ConfigParameterValue;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.CredentialCtrlConfigParameterValue;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommand;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Turns the bytes of one command, as {@link Command#toByteArray()} writes them, back into the
 * command: the commands the server sends, and the lock's replies as {@link ResponseCommand}s.
 */
public final class CommandFactory {

    private static final Logger LOGGER = LogManager.getLogger(CommandFactory.class);

    /**
     * The one-byte form of Command.NO_SEQUENCE_NUMBER, since toByteArray writes -1 as this value.
     */
    private static final int NO_SEQUENCE_NUMBER_BYTE = 0xFF;

    private CommandFactory() {
    }

    /**
     * @param commandBytes the command, from its length byte on
     * @param sessionId    the session it came in on, for the log
     * @return the command, never null
     * @throws IllegalArgumentException for a command too short, of an unknown code or with data
     *                                  its kind cannot read
     */
    public static Command unmarshall(byte[] commandBytes, Long sessionId) {
        if (commandBytes.length < Command.HEADER_LENGTH) {
            throw new IllegalArgumentException("Command too short: [" + HexStringUtils.toHex(commandBytes, " ") + "]");
        }
        // The code is looked up as an unsigned value from 0 to 255. The null check for an unknown
        // code comes after the debug log, so unknown input is still logged.
        CmdCommand cmd = CmdCommand.intToEnum(ByteUtils.unsignedByteToInt(commandBytes[1]));
        int seqByte = ByteUtils.unsignedByteToInt(commandBytes[2]);
        // For example, byte 0x05 gives sequence 5 and 0xFF gives -1, so 255 can never be a
        // sequence number.
        int sequenceNumber = seqByte == NO_SEQUENCE_NUMBER_BYTE ? Command.NO_SEQUENCE_NUMBER : seqByte;
        // Everything after the three header bytes; a three-byte command gives empty data.
        byte[] data = Arrays.copyOfRange(commandBytes, Command.HEADER_LENGTH, commandBytes.length);
        LOGGER.debug("Session {}: {} seq {} [{}]", sessionId, cmd, sequenceNumber, HexStringUtils.toHex(data, " "));
        if (cmd == null) {
            throw new IllegalArgumentException("Unknown command code " + ByteUtils.unsignedByteToInt(commandBytes[1]));
        }

        Command command;
        switch (cmd) {
        case CMD_RESPONSE:
        case CMD_EXTENDEDRESPONSE:
            // Replies return straight away, with ResponseCommand.unmarshall receiving the sequence
            // number itself, so the setSequenceNumber call below does not run for them.
            return ResponseCommand.unmarshall(cmd, sequenceNumber, data);
        case CMD_HANDSHAKE:
            command = new CommandHandshake();
            break;
        case CMD_KILLSESSION:
            command = new CommandKillSession();
            break;
        case CMD_SETCONFIG:
            // The list becomes an array for the varargs constructor, which then clones that array
            // once more.
            command = new CommandSetConfig(ConfigParameterValue.unmarshallList(data).toArray(new ConfigParameterValue[0]));
            break;
        case CMD_GETCONFIG:
            command = new CommandGetConfig(configItems(data));
            break;
        case CMD_QUERYVERSION:
            command = new CommandQueryVersion();
            break;
        case CMD_QUERYSERIALNUMBER:
            // Any nonzero first data byte reads as the extended form, although getData only ever
            // writes 1. Empty data means the plain form, and any bytes after the first are
            // ignored.
            command = new CommandQuerySerialNumber(data.length > 0 && data[0] != 0);
            break;
        case CMD_LEGACYQUERYDPACVERSION:
            command = new CommandLegacyQueryDpacVersion();
            break;
        case CMD_CREDENTIALCTRLCONFIG:
            CommandCredentialCtrlConfig credentialCtrlConfig = new CommandCredentialCtrlConfig();
            for (CredentialCtrlConfigParameterValue value : CredentialCtrlConfigParameterValue.unmarshallList(data)) {
                credentialCtrlConfig.addCredentialCtrlConfigParameterValue(value);
            }
            command = credentialCtrlConfig;
            break;
        case CMD_MFGCOMMAND:
            command = new CommandMfgCommand(ManufacturingCommand.unmarshall(data));
            break;
        case CMD_NETCOMMSENDEXPECT:
            command = CommandNetcommSendExpect.unmarshall(data);
            break;
        default:
            // Reached for codes that CmdCommand defines but no branch above handles. The message
            // shows the ordinal, which is what Command.toByteArray writes as the code.
            throw new IllegalArgumentException("Unknown command code " + cmd.ordinal());
        }
        // Set here because the subclass constructors take no sequence number.
        command.setSequenceNumber(sequenceNumber);
        return command;
    }

    /**
     * Reads the first manufacturing command in a packet's payload, skipping the commands before
     * it.
     *
     * @param payload the whole payload of the packet
     * @throws IllegalArgumentException if the payload holds no readable manufacturing command
     */
    public static Command unmarshallMfgCommand(byte[] payload) {
        int length;
        // The loop steps by each command's own length byte and stops once fewer than three bytes
        // remain.
        for (int p = 0; p + Command.HEADER_LENGTH <= payload.length; p += length) {
            length = ByteUtils.unsignedByteToInt(payload[p]);
            // A length below the header size would stall the walk (0 would never advance it), and
            // a length past the payload end would read beyond it, so both stop the walk and lead
            // to the exception below. For example, a payload that starts with a three-byte command
            // moves p from 0 to 3 and then checks the code at offset 4.
            if (length < Command.HEADER_LENGTH || length > payload.length - p) {
                break;
            }
            if (ByteUtils.unsignedByteToInt(payload[p + 1]) == CmdCommand.CMD_MFGCOMMAND.ordinal()) {
                // The slice covers only this one command. The session id is null because none is
                // available here.
                return unmarshall(Arrays.copyOfRange(payload, p, p + length), null);
            }
        }
        throw new IllegalArgumentException("No manufacturing command in [" + HexStringUtils.toHex(payload, " ") + "]");
    }

    /**
     * Each data byte is one config item, read unsigned. An unknown byte fails the whole command
     * instead of being skipped, and empty data gives an empty list.
     */
    private static List<ConfigItem> configItems(byte[] data) {
        List<ConfigItem> items = new ArrayList<>();
        for (byte b : data) {
            ConfigItem item = ConfigItem.intToEnum(ByteUtils.unsignedByteToInt(b));
            if (item == null) {
                throw new IllegalArgumentException("Unknown config item " + ByteUtils.unsignedByteToInt(b));
            }
            items.add(item);
        }
        return items;
    }
}
