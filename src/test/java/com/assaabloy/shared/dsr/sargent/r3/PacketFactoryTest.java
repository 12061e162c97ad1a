/*
 * Checks PacketFactory on packets built here with the cleartext cryptographer. One test spoils a
 * good packet one byte at a time and expects a MalformedPacketException naming the failed check.
 * The other joins packets into one stream and reads their commands back in order. sanityCheck
 * judges the framing first, then unmarshallPacket decrypts the packet and splits it into commands.
 */
package com.assaabloy.shared.dsr.sargent.r3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.assaabloy.shared.dsr.model.internal.endpoint.CryptoAlgorithm;
import com.assaabloy.shared.dsr.sargent.crypto.CryptographerR3;
import com.assaabloy.shared.dsr.sargent.crypto.CryptographerR3Cleartext;
import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandHandshake;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandKillSession;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandMfgCommand;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandQueryVersion;
import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.EncryptionScheme;
import com.assaabloy.shared.dsr.sargent.r3.mfg.ManufacturingCommandRetrieveLockState;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.mina.core.session.DummySession;
import org.junit.jupiter.api.Test;

class PacketFactoryTest {

    /**
     * Serializes through PacketImpl with no encryption, so every byte offset used below is a
     * cleartext offset.
     */
    private static byte[] packet(Command... commands) {
        Packet packet = new PacketImpl();
        for (Command command : commands) {
            packet.addCommand(command);
        }
        return packet.toByteArray(CryptographerR3Cleartext.clearTextCryptographer());
    }

    /**
     * Works on a clone so the good packet stays intact for the next change.
     */
    private static byte[] with(byte[] bytes, int index, int value) {
        byte[] changed = bytes.clone();
        changed[index] = (byte) value;
        return changed;
    }

    /** Checks the bytes as the decoder does: framing first, then the packet. */
    private static void assertMalformed(String message, byte[] bytes) {
        // Both steps run in one lambda, so a matching message from either one satisfies the check.
        MalformedPacketException e = assertThrows(MalformedPacketException.class, () -> {
            PacketFactory.sanityCheck(bytes, 0);
            PacketFactory.unmarshallPacket(bytes, null, new DummySession());
        });
        // Matched by substring, with the full message shown on failure.
        assertTrue(e.getMessage().contains(message), e.getMessage());
    }

    private static List<CmdCommand> commands(Packet packet) {
        return packet.getCommands().stream().map(Command::getCommand).collect(Collectors.toList());
    }

    @Test
    void rejectsMalformedPackets() throws Exception {
        byte[] good = packet(new CommandQueryVersion());
        // For a complete packet starting at offset 0, sanityCheck returns its end offset, which
        // equals its length.
        assertEquals(good.length, PacketFactory.sanityCheck(good, 0));
        // Each line spoils one field: byte 0 the sigil, byte 4 the encryption scheme, the last
        // byte the xlen, and byte 6 a value that breaks the CRC.
        assertMalformed("sigil", with(good, 0, 0));
        // Three bytes, or four with the length byte, are too short to be judged.
        assertMalformed("short", new byte[] { good[0], 0, 0 });
        assertMalformed("short", new byte[] { good[0], 0, 0, good[3] });
        assertMalformed("unknown encryption scheme", with(good, 4, 0x7F));
        // A length of 5 is rejected outright, while 0x40, more than this packet holds, is reported
        // as not complete.
        assertMalformed("Invalid packet length", with(good, 3, 5));
        assertMalformed("not complete packet", with(good, 3, 0x40));
        assertMalformed("Bad xlen", with(good, good.length - 1, 0));
        assertMalformed("Bad CRC", with(good, 6, good[6] + 1));
        // getPacketEnd reports an incomplete start with INCOMPLETE_PACKET instead of throwing, so
        // a caller can wait for more bytes.
        assertEquals(PacketFactory.INCOMPLETE_PACKET, PacketFactory.getPacketEnd(new byte[] { good[0], 0, 0 }, 0));

        // Marking the scheme as encrypted sends the payload through the cryptographer, and its
        // failure surfaces as a MalformedPacketException mentioning Decryption.
        byte[] encrypted = with(good, 4, EncryptionScheme.ENCRYPTIONSCHEME_LAST.ordinal());
        MalformedPacketException e = assertThrows(MalformedPacketException.class,
                () -> PacketFactory.unmarshallPacket(encrypted, new FailingCryptographer(), new DummySession()));
        assertTrue(e.getMessage().contains("Decryption"));
    }

    @Test
    void readsSeveralPacketsFromOneStream() throws Exception {
        byte[] first = packet(new CommandHandshake(), new CommandQueryVersion());
        byte[] second = packet(new CommandKillSession());
        // One extra byte, left zero, comes before the two packets.
        byte[] stream = new byte[1 + first.length + second.length];
        System.arraycopy(first, 0, stream, 1, first.length);
        System.arraycopy(second, 0, stream, 1 + first.length, second.length);
        // The single-argument unmarshallPacket skips that byte and returns all three commands in
        // one Packet, in stream order.
        assertEquals(List.of(CmdCommand.CMD_HANDSHAKE, CmdCommand.CMD_QUERYVERSION, CmdCommand.CMD_KILLSESSION),
                commands(PacketFactory.unmarshallPacket(stream)));

        // a manufacturing command is read from the whole payload and ends it
        Packet withMfg = PacketFactory.unmarshallPacket(
                packet(new CommandQueryVersion(), new CommandMfgCommand(new ManufacturingCommandRetrieveLockState())));
        assertEquals(List.of(CmdCommand.CMD_QUERYVERSION, CmdCommand.CMD_MFGCOMMAND), commands(withMfg));

        // A packet with no commands is refused.
        assertThrows(MalformedPacketException.class, () -> PacketFactory.unmarshallPacket(packet()));
    }

    /**
     * Reports a non-NONE scheme and throws on every encrypt and decrypt, so decryption can only
     * take its error path.
     */
    private static final class FailingCryptographer implements CryptographerR3 {

        @Override
        public CryptoAlgorithm getCryptoAlgorithm() {
            return CryptoAlgorithm.NONE;
        }

        @Override
        public EncryptionScheme getEncryptionScheme() {
            return EncryptionScheme.ENCRYPTIONSCHEME_LAST;
        }

        @Override
        public byte[] encrypt(byte[] clearText, int packetNumber) {
            throw new IllegalStateException("no key");
        }

        @Override
        public byte[] decrypt(byte[] encrypted, int packetNumber) {
            throw new IllegalStateException("no key");
        }
    }
}
