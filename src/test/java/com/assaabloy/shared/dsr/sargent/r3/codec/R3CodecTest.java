/*
 * Checks R3CodecFactory end to end through one ProtocolCodecSession shared by encode and decode:
 * commands and replies are encoded to bytes, decoded back and compared field by field. The shared
 * session matters. A cryptographer set as its attribute changes both directions, and bytes handed
 * to the decoder over several calls are held until a whole packet arrives. ASN frames pass through
 * unchanged, and a decoded ASN reply picks up the HID command type of the frame encoded before it.
 */
package com.assaabloy.shared.dsr.sargent.r3.codec;

import static com.assaabloy.shared.dsr.sargent.r3.generated.ConfigItem.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.assaabloy.shared.dsr.model.internal.endpoint.CryptoAlgorithm;
import com.assaabloy.shared.dsr.sargent.asn.command.AsnCommand;
import com.assaabloy.shared.dsr.sargent.asn.command.HIDCommandType;
import com.assaabloy.shared.dsr.sargent.asn.command.ResponseAsnCommand;
import com.assaabloy.shared.dsr.sargent.crypto.CryptographerR3;
import com.assaabloy.shared.dsr.sargent.r3.Packet;
import com.assaabloy.shared.dsr.sargent.r3.command.*;
import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.CredentialCtrlConfigItem;
import com.assaabloy.shared.dsr.sargent.r3.generated.EncryptionScheme;
import com.assaabloy.shared.dsr.sargent.r3.generated.ResponseType;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamField;
import com.assaabloy.shared.dsr.sargent.r3.mfg.ManufacturingCommandGetRawADCData;
import com.assaabloy.shared.dsr.sargent.r3.mfg.ManufacturingCommandRetrieveLockState;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.*;
import com.assaabloy.shared.dsr.sargent.r3.response.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.jupiter.api.Test;

class R3CodecTest {

    /**
     * Both fields belong to the test instance, and JUnit makes a new one per test, so decoder
     * state and session attributes never pass from one test to another.
     */
    private final R3CodecFactory codec = new R3CodecFactory();
    private final ProtocolCodecSession session = new ProtocolCodecSession();

    /**
     * The encoder writes to the session's output queue; one IoBuffer is taken from it and its
     * remaining bytes are copied out.
     */
    private byte[] encode(Object message) throws Exception {
        codec.getEncoder(session).encode(session, message, session.getEncoderOutput());
        IoBuffer buffer = (IoBuffer) session.getEncoderOutputQueue().poll();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    /**
     * Returns null when the decoder produced nothing, for example while it still waits for the
     * rest of a packet.
     */
    private Object decode(byte[] bytes) throws Exception {
        codec.getDecoder(session).decode(session, IoBuffer.wrap(bytes), session.getDecoderOutput());
        return session.getDecoderOutputQueue().poll();
    }

    /**
     * A round trip must give exactly one command with the same class, command code, sequence
     * number and data bytes; the sent command's toString labels a failing data comparison.
     */
    private Command roundTrip(Command sent) throws Exception {
        List<Command> commands = ((Packet) decode(encode(sent))).getCommands();
        assertEquals(1, commands.size());
        Command got = commands.get(0);
        assertEquals(sent.getClass(), got.getClass());
        assertEquals(sent.getCommand(), got.getCommand());
        assertEquals(sent.getSequenceNumber(), got.getSequenceNumber());
        assertArrayEquals(sent.getData(), got.getData(), sent.toString());
        return got;
    }

    @Test
    void everyCommandTheServerSendsComesBackEqual() throws Exception {
        CommandCredentialCtrlConfig credentialCtrl = new CommandCredentialCtrlConfig();
        credentialCtrl.addCredentialCtrlConfigParameterValue(
                new CredentialCtrlConfigParameterValue(CredentialCtrlConfigItem.CREDENTIALCTRLCONFIGITEM_GETSERIALNUMBER));
        // Covers the commands sent down, including both forms of the serial-number query and two
        // manufacturing commands.
        List<Command> commands = List.of(new CommandHandshake(), new CommandKillSession(),
                new CommandSetConfig(new ConfigParameterValueByte(CONFIGITEM_CALLBACKLATER, 3)),
                new CommandGetConfig(List.of(CONFIGITEM_VOLTAGE_BATTERIES, CONFIGITEM_SCHEDULER_HM1)),
                new CommandGetConfig(CONFIGITEM_HARDWARE_OPTIONS_MFG), new CommandQueryVersion(),
                new CommandQuerySerialNumber(), new CommandQuerySerialNumber(true), new CommandLegacyQueryDpacVersion(),
                credentialCtrl, new CommandMfgCommand(new ManufacturingCommandRetrieveLockState()),
                new CommandMfgCommand(new ManufacturingCommandGetRawADCData()));
        int sequenceNumber = 0;
        for (Command sent : commands) {
            // Each command gets its own sequence number, so a dropped or swapped number shows in
            // the comparison.
            sent.setSequenceNumber(sequenceNumber++);
            roundTrip(sent);
        }
        // The extended flag must come back too, not just the command code.
        assertTrue(((CommandQuerySerialNumber) roundTrip(new CommandQuerySerialNumber(true))).isExtended());

        // every kind of config value keeps its kind and value; times travel minute then hour
        CommandSetConfig setConfig = (CommandSetConfig) roundTrip(new CommandSetConfig(
                new ConfigParameterValueBoolean(CONFIGITEM_NVRAMDIRTY, true),
                new ConfigParameterValueShort(CONFIGITEM_SCHEDULER_HM1, 7 * 256 + 30),
                new ConfigParameterValueInt(CONFIGITEM_SCHEDULER_DOM, 0x80000005L),
                new ConfigParameterValueString(CONFIGITEM_LOCKDESCRIPTION, "Front"),
                new ConfigParameterValueHexString(CONFIGITEM_SCHEDULER_HOD, "00FF01")));
        List<ConfigParameterValue> values = setConfig.getConfigParameterValues();
        assertTrue(((ConfigParameterValueBoolean) values.get(0)).getValue());
        // Of 1822 = 0x071E, byte 2 holds 0x1E = 30 and byte 3 holds 0x07 = 7.
        byte[] time = values.get(1).toByteArray();
        assertEquals(30, time[2]);
        assertEquals(7, time[3]);
        assertEquals(0x80000005L, ((ConfigParameterValueInt) values.get(2)).getValue());
        assertEquals("Front", ((ConfigParameterValueString) values.get(3)).getValue());
        assertEquals("00FF01", ((ConfigParameterValueHexString) values.get(4)).getValue());

        // a session with a cryptographer sends its packets encrypted and reads them back
        session.setAttribute(R3CodecFactory.CRYPTOGRAPHER, new XorCryptographer());
        Command query = new CommandQueryVersion();
        query.setSequenceNumber(9);
        byte[] encrypted = encode(query);
        // Byte 4 carries the cryptographer's scheme ordinal, the same offset PacketFactoryTest
        // spoils to get an unknown scheme.
        assertEquals(EncryptionScheme.ENCRYPTIONSCHEME_LAST.ordinal(), encrypted[4]);
        // The three bytes after byte 4 must differ from the cleartext command, showing the payload
        // was transformed.
        assertFalse(Arrays.equals(query.toByteArray(), Arrays.copyOfRange(encrypted, 5, 5 + 3)));
        List<Command> decrypted = ((Packet) decode(encrypted)).getCommands();
        assertEquals(CmdCommand.CMD_QUERYVERSION, decrypted.get(0).getCommand());
        // Decryption restores sequence number 9.
        assertEquals(9, decrypted.get(0).getSequenceNumber());
    }

    @Test
    void repliesDecodeIntoTheirKinds() throws Exception {
        // The second argument is the sequence number, carried like any command's. The reply's own
        // code is CMD_RESPONSE, and the command it answers is kept separately.
        ResponseCommand ok = (ResponseCommand) roundTrip(new ResponseCommandTypeOk(CmdCommand.CMD_HANDSHAKE, 4));
        assertEquals(CmdCommand.CMD_RESPONSE, ok.getCommand());
        assertEquals(CmdCommand.CMD_HANDSHAKE, ok.getCommandResponse());
        assertEquals(ResponseType.RESPONSETYPE_OK, ok.getResponseType());

        ResponseCommandTypeError error = (ResponseCommandTypeError) roundTrip(new ResponseCommandTypeError(
                CmdCommand.CMD_QUERYSERIALNUMBER, 5, ResponseType.RESPONSETYPE_BADPARAMETERLEN));
        assertEquals(CmdCommand.CMD_QUERYSERIALNUMBER, error.getCommandResponse());
        assertEquals(ResponseType.RESPONSETYPE_BADPARAMETERLEN, error.getResponseType());

        ResponseCommandTypeHasdata data = (ResponseCommandTypeHasdata) roundTrip(new ResponseCommandTypeHasdata(
                CmdCommand.CMD_QUERYSERIALNUMBER, 6, UpstreamCommand.UPSTREAMCOMMAND_QUERYSERIALNUMBER,
                List.of(new UpstreamDataField(UpstreamField.UPSTREAMFIELD_SERIALNUMBER,
                        "IT901S1234CH2AEF\0".getBytes(StandardCharsets.US_ASCII)))));
        assertEquals(ResponseType.RESPONSETYPE_HASDATA, data.getResponseType());
        assertEquals(UpstreamCommand.UPSTREAMCOMMAND_QUERYSERIALNUMBER, data.getUpstreamCommand());
        UpstreamDataField field = data.getUpstreamDataFields().get(0);
        assertEquals(UpstreamField.UPSTREAMFIELD_SERIALNUMBER, field.getUpstreamField());
        assertEquals("IT901S1234CH2AEF", StringFieldParser.parseSerialNumberData(field.getUpstreamData()).getValue());

        ResponseCommandTypeHasdata unsolicited = (ResponseCommandTypeHasdata) roundTrip(new ResponseCommandTypeHasdata(
                CmdCommand.CMD_RESPONSE, -1, UpstreamCommand.UPSTREAMCOMMAND_RMTEVENTLOGRECORD,
                List.of(new UpstreamDataField(UpstreamField.UPSTREAMFIELD_EVENTLOGRECORDCOUNT, new byte[] { 3, 1 }))));
        // Sequence number -1 must survive the round trip unchanged.
        assertEquals(-1, unsolicited.getSequenceNumber());
        // Bytes {3, 1} are read low byte first: 3 + 1 × 256 = 259.
        assertEquals(259, IntegerFieldParser.parseIntData(
                unsolicited.getUpstreamDataFields().get(0).getUpstreamData()).getValue());

        // the lock answers a manufacturing command with the same kind holding the data
        CommandMfgCommand lockState = new CommandMfgCommand(
                new ManufacturingCommandRetrieveLockState(new MfgLockStateDataField(2)));
        lockState.setSequenceNumber(7);
        // Decoding must rebuild the specific manufacturing command and its data field, not a
        // generic command.
        assertEquals(2, ((ManufacturingCommandRetrieveLockState) ((CommandMfgCommand) roundTrip(lockState))
                .getManufacturingCommand()).getLockState().getLockState());
        CommandMfgCommand voltages = new CommandMfgCommand(
                new ManufacturingCommandGetRawADCData(new MfgRawVoltageDataField(1234, 567)));
        MfgRawVoltageDataField raw = ((ManufacturingCommandGetRawADCData) ((CommandMfgCommand) roundTrip(voltages))
                .getManufacturingCommand()).getRawVoltage();
        // The two values, 1234 and 567, must come back in their own fields and not swapped.
        assertEquals(1234, raw.getBatteryVoltage());
        assertEquals(567, raw.getAuxiliaryPowerInput());
    }

    @Test
    void splitInputIsKeptUntilWholeAndBadPacketsAreDropped() throws Exception {
        byte[] bytes = encode(new CommandHandshake());
        // Split at offsets 2 and 7: neither of the first two pieces completes the packet, so
        // decode returns null and the decoder keeps the bytes; the third piece finishes it.
        assertNull(decode(Arrays.copyOfRange(bytes, 0, 2)));
        assertNull(decode(Arrays.copyOfRange(bytes, 2, 7)));
        Packet packet = (Packet) decode(Arrays.copyOfRange(bytes, 7, bytes.length));
        assertEquals(CmdCommand.CMD_HANDSHAKE, packet.getCommands().get(0).getCommand());

        byte[] badCrc = encode(new CommandKillSession());
        // Flipping the low bit of byte 6 spoils the CRC, as in PacketFactoryTest.
        badCrc[6] ^= 1;
        byte[] good = encode(new CommandQueryVersion());
        // Both packets reach the decoder in one buffer.
        byte[] both = Arrays.copyOf(badCrc, badCrc.length + good.length);
        System.arraycopy(good, 0, both, badCrc.length, good.length);
        // The bad packet is dropped without stopping the decoder, which goes on to the good one.
        assertEquals(CmdCommand.CMD_QUERYVERSION, ((Packet) decode(both)).getCommands().get(0).getCommand());
        // Nothing else was queued: the broken packet produced no message.
        assertNull(session.getDecoderOutputQueue().poll());
    }

    @Test
    void asnFramesPassAsTheyAre() throws Exception {
        // The first two bytes equal the count of bytes that follow: 3 here, 1 in the reply.
        byte[] frame = { 0x00, 0x03, 0x01, 0x02, 0x03 };
        // Encoding writes the frame unchanged; the HID command type 0x42 does not appear in the
        // output.
        assertArrayEquals(frame, encode(new AsnCommand(frame, new HIDCommandType((byte) 0x42))));
        // These bytes hold no command type, yet the reply carries 0x42, so the codec keeps the
        // type of the last encoded ASN command for the reply.
        ResponseAsnCommand reply = (ResponseAsnCommand) decode(new byte[] { 0x00, 0x01, 0x7F });
        assertArrayEquals(new byte[] { 0x00, 0x01, 0x7F }, reply.toByteArray());
        assertEquals(0x42, reply.getHIDCommandType().getValue());
    }

    /** Encrypts by XOR with a key that changes with the packet number. */
    private static final class XorCryptographer implements CryptographerR3 {

        @Override
        public CryptoAlgorithm getCryptoAlgorithm() {
            return CryptoAlgorithm.NONE;
        }

        @Override
        public EncryptionScheme getEncryptionScheme() {
            // any scheme but NONE makes the packet encrypted
            return EncryptionScheme.ENCRYPTIONSCHEME_LAST;
        }

        @Override
        public byte[] encrypt(byte[] clearText, int packetNumber) {
            // Clones first so the caller's array is not changed.
            byte[] result = clearText.clone();
            for (int i = 0; i < result.length; i++) {
                // Every byte gets the same key: 0x5A for packet 0 and 0x5B for packet 1. The cast
                // wraps the sum, so packet 166 gives 90 + 166 = 256, which becomes key 0.
                result[i] ^= (byte) (0x5A + packetNumber);
            }
            return result;
        }

        @Override
        public byte[] decrypt(byte[] encrypted, int packetNumber) {
            // XOR with the same key twice restores the input, so decrypt is encrypt with the same
            // packet number, and encode and decode must agree on that number.
            return encrypt(encrypted, packetNumber);
        }
    }
}
