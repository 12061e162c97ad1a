/*
 * Writes and reads one send-expect subcommand, with an optional step record. getData writes the
 * subcommand byte, and only when a record is present does it add the eight fixed bytes and the
 * three length-prefixed texts. unmarshall treats a single data byte as a command without a record,
 * and anything longer as a step: it reads the fixed fields at offsets 1 to 8 and the texts from
 * offset 9 on. Matching the subcommand to whether a record is present is left to the caller.
 */
package com.assaabloy.shared.dsr.sargent.r3.command;

import com.assaabloy.shared.dsr.sargent.r3.command.netcomm.sendexpect.SendExpectConfigurationRecord;
import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.NetcommSendExpect;
import com.assaabloy.shared.dsr.sargent.r3.generated.NetcommSexAction;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Drives the send-expect engine that runs scripts on the lock's radio: clear the script, add one
 * step, begin running it, or send its log. Data: the NetcommSendExpect ordinal, then for ADD the
 * step as {@code [action][timeout, 2 bytes low first][timeout action][expect1 action]
 * [expect2 action][action parameter, 2 bytes low first]} and its send, expect1 and expect2 texts,
 * each as a length byte and ISO-8859-1 bytes (length 0 for none).
 */
public class CommandNetcommSendExpect extends Command {

    private final NetcommSendExpect sendExpect;

    private final SendExpectConfigurationRecord record;

    public CommandNetcommSendExpect(NetcommSendExpect sendExpect) {
        this(sendExpect, null);
    }

    public CommandNetcommSendExpect(NetcommSendExpect sendExpect, SendExpectConfigurationRecord record) {
        super(CmdCommand.CMD_NETCOMMSENDEXPECT);
        this.sendExpect = sendExpect;
        this.record = record;
    }

    public NetcommSendExpect getSendExpect() {
        return sendExpect;
    }

    /**
     * @return the step an ADD carries, else null
     */
    public SendExpectConfigurationRecord getRecord() {
        return record;
    }

    @Override
    public byte[] getData() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write keeps only the low eight bits of the int it is given.
        data.write(sendExpect.ordinal());
        if (record != null) {
            data.write(record.getAction().ordinal());
            // The layout puts two bytes here, low byte first. For example, a timeout of 300
            // (0x012C) goes out as 2C 01, and unmarshall reads data[2] and data[3] back the same
            // way.
            data.writeBytes(ByteUtils.intToByteArrayInverseByteOrder(record.getTimeout()));
            data.write(record.getTimeoutAction().ordinal());
            data.write(record.getExpect1Action().ordinal());
            data.write(record.getExpect2Action().ordinal());
            data.writeBytes(ByteUtils.intToByteArrayInverseByteOrder(record.getActionParameter()));
            // The order is fixed as send, expect1, expect2, which matches texts[0], texts[1] and
            // texts[2] in unmarshall.
            for (String text : Arrays.asList(record.getSendString(), record.getExpect1(), record.getExpect2())) {
                // A null text and an empty text both become length 0, and unmarshall turns length
                // 0 back into null, so an empty string comes back as null. Characters that
                // ISO-8859-1 cannot represent are written as '?'.
                byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.ISO_8859_1);
                data.write(bytes.length);
                data.writeBytes(bytes);
            }
        }
        return data.toByteArray();
    }

    /**
     * Reads the data as {@link #getData()} writes it.
     *
     * @throws IllegalArgumentException for an unknown subcommand or action, or data too short
     */
    static CommandNetcommSendExpect unmarshall(byte[] data) {
        // Empty data and an unknown code end in the same exception.
        NetcommSendExpect sendExpect = data.length == 0 ? null : NetcommSendExpect.intToEnum(data[0]);
        if (sendExpect == null) {
            throw new IllegalArgumentException("Unknown send-expect command");
        }
        // A single byte is a subcommand without a step, such as a clear or a begin; any second
        // byte means a full step follows.
        if (data.length == 1) {
            return new CommandNetcommSendExpect(sendExpect);
        }
        try {
            // The texts start after the subcommand byte and the eight fixed bytes. Each length
            // byte is followed by that many characters. For example, texts of lengths 2, 0 and 3
            // put their length bytes at 9, 12 and 13, with the characters at 10 to 11 and at 14 to
            // 16.
            int index = 9;
            String[] texts = new String[3];
            for (int i = 0; i < texts.length; i++) {
                int length = ByteUtils.unsignedByteToInt(data[index]);
                texts[i] = length == 0 ? null : new String(data, index + 1, length, StandardCharsets.ISO_8859_1);
                index += 1 + length;
            }
            // The arguments interleave texts and actions, so each wire offset must stay paired
            // with its place here. data[1] is the action, data[2] and data[3] the timeout, data[4]
            // the timeout action, data[5] and data[6] the expect actions, and data[7] and data[8]
            // the parameter.
            return new CommandNetcommSendExpect(sendExpect, new SendExpectConfigurationRecord(action(data[1]), texts[0],
                    ByteUtils.unsignedShortToIntInverseByteOrder(new byte[] { data[2], data[3] }), action(data[4]),
                    texts[1], action(data[5]), texts[2], action(data[6]),
                    ByteUtils.unsignedShortToIntInverseByteOrder(new byte[] { data[7], data[8] })));
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Send-expect step too short", e);
        }
    }

    /**
     * The lookup uses the byte read unsigned, but the message shows the signed byte, so 0xFF
     * appears as -1.
     */
    private static NetcommSexAction action(byte code) {
        NetcommSexAction action = NetcommSexAction.intToEnum(ByteUtils.unsignedByteToInt(code));
        if (action == null) {
            throw new IllegalArgumentException("Unknown send-expect action " + code);
        }
        return action;
    }
}
