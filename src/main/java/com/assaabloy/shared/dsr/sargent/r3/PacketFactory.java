package com.assaabloy.shared.dsr.sargent.r3;

import com.assaabloy.shared.dsr.sargent.crypto.CryptographerR3;
import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandFactory;
import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.EncryptionScheme;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;
import com.assaabloy.shared.dsr.sargent.util.CRC16;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.session.IoSession;

/**
 * Frame layout read here: sigil at 0, address at 1, packet number at 2, length byte at 3 (total
 * length minus one), encryption scheme at 4, payload from 5, two CRC bytes, then a final xlen
 * byte.
 */
public final class PacketFactory {

    /**
     * Return value for sanity check if packet is incomplete, i.e. the
     * length byte indicates that there are not enough bytes available
     * (see {@link #sanityCheck(byte[] packet, int packetStart)}).
     */
    public static final int INCOMPLETE_PACKET = -1;

    /**
     * Class not meant to be instantiated
     */
    private PacketFactory() {
    }

    /**
     * Performs a sanity check, up until the point where packet length has been
     * read, and then calculates the packet end position.
     *
     * @param packet      the packet data
     * @param packetStart the where the packet starts in the packet data
     * @return packet end position or (@link {@link #INCOMPLETE_PACKET} if
     * incomplete
     * @throws MalformedPacketException anything failing the sanity check
     */
    public static int sanityCheck(byte[] packet, int packetStart) throws MalformedPacketException {
        // Once the check passes, the length is at least 10 and fits in the array, so the result
        // here is never INCOMPLETE_PACKET.
        sanityCheckEncryptedPacket(packet, packetStart);
        return getPacketEnd(packet, packetStart);
    }

    /**
     * Returns the position of the packet end position. If incomplete (no length
     * available) return  -1 (see {@link #INCOMPLETE_PACKET})
     *
     * @param inBuffer    the packet data
     * @param packetStart the where the packet starts in the packet data
     * @return packet end position or (@link {@link #INCOMPLETE_PACKET} if
     * incomplete
     */
    public static int getPacketEnd(byte[] inBuffer, int packetStart) {

        // Offset of the length byte from the sigil.
        int lenBits = 3;

        if ((inBuffer.length < packetStart + lenBits + 1)) { // length byte not received yet
            return INCOMPLETE_PACKET;
        }

        // The one is added to the byte before widening, so a length byte of 0xFF wraps to 0 and is
        // rejected below; 0x0F gives a 16-byte packet.
        int packetLength = ByteUtils.unsignedByteToInt((byte) (inBuffer[packetStart + lenBits] + 1));
        // A too-short length gives the same result as missing bytes, so callers cannot tell a
        // bogus length from an incomplete one.
        if (packetLength < 10) {
            // bogus packet length
            return -1;
        }
        // Exclusive end index: a start of 4 with length 16 gives 20.
        return packetStart + packetLength;
    }

    public static void sanityCheckEncryptedPacket(byte[] packet, int packetStart) throws MalformedPacketException {
        if (packet[packetStart] != ByteUtils.intToByte(Packet.SIGIL)) {
            throw new MalformedPacketException("Packet doesn't init with sigil");
        }

        if (packetStart + 4 >= packet.length) { //the array does not contain the length and scheme parts of the packet
            throw new MalformedPacketException("Incoming byte array is to short to be a full packet");
        }

        // The scheme byte is checked before any length check.
        EncryptionScheme scheme = EncryptionScheme.intToEnum(packet[packetStart + 4]);
        if (scheme == null) {
            throw new MalformedPacketException("Packet encrypted with unknown encryption scheme");
        }

        int lenBits = 3;

        int packetLength = ByteUtils.unsignedByteToInt((byte) (packet[packetStart + lenBits] + 1));

        // This runs before the minimum check, so a wrapped 0xFF length byte (0) passes here and
        // fails the next check.
        if (packetStart + packetLength > packet.length) {
            throw new MalformedPacketException(
                    "Invalid packet length: not complete packet " + packetLength);
        }

        if (packetLength < 10) {
            throw new MalformedPacketException(
                    "Invalid packet length " + packet.length);
        }

        // xlen is the last byte and must be the bitwise complement of the length byte: length 16
        // has length byte 0x0F and xlen 0xF0.
        byte xlen = packet[packetStart + packetLength - 1];
        if (xlen != ByteUtils.intToByte(
                ByteUtils.intToByte(packetLength - 1) ^ 0xff)) {
            throw new MalformedPacketException("Bad xlen");
        }
    }

    public static void sanityCheckDecryptedPacket(byte[] packet, int packetStart) throws MalformedPacketException {
        // The framing checks run first, so the CRC offsets below are inside the array; the
        // returned end is not used.
        sanityCheck(packet, packetStart);

        int lenBits = 3;

        int packetLength = ByteUtils.unsignedByteToInt((byte) (packet[packetStart + lenBits] + 1));

        // The stored CRC sits just before xlen; the byte at length-2 is compared with the first
        // calculated byte and length-3 with the second.
        byte[] crc =
                new byte[]{packet[packetStart + packetLength - 2], packet[packetStart + packetLength - 3]};

        // The CRC covers the address byte up to just before the CRC: for a 16-byte packet, indices
        // 1 to 12, which is 12 bytes.
        byte[] calculatedCrc = ByteUtils.intToByteArray(
                CRC16.CRC16CCITT(
                        packet,
                        packetStart + 1,
                        packetLength - 4
                ));

        if (!((crc[0] == calculatedCrc[0]) && (crc[1] == calculatedCrc[1]))) {
            throw new MalformedPacketException("Bad CRC 16");
        }
    }

    /**
     * Unmarshalls a packet bytes into a Command array (encapsulation of a command code). This method simple separates
     * the commands from the payload, but does not care about the content itself. Next step is to get each Command and
     * parse it (if knowing what is expected within the Command).
     *
     * @param payload the payload array as cleartext
     * @return list of commands (see {@link com.assaabloy.shared.dsr.sargent.r3.command.Command})
     */
    public static List<Command> unmarshallCommands(byte[] payload, Long sessionId) {

        List<Command> commands = new ArrayList<>();

        int p = 0;
        while (p < payload.length) {
            // Each command starts with a length byte that counts itself, so the copied slice
            // includes it.
            int commandLength = ByteUtils.unsignedByteToInt(payload[p]);
            // A zero or overrunning length ends parsing without error; trailing padding after the
            // last command is dropped this way.
            if (commandLength == 0 || commandLength > payload.length - p) {
                // no further complete command in the payload
                break;
            }
            byte[] commandBytes = new byte[commandLength];
            System.arraycopy(payload, p, commandBytes, 0, commandLength);

            Command command = CommandFactory.unmarshall(commandBytes, sessionId);
            // A CMD_MFGCOMMAND is parsed again from the whole payload, not its own slice, and
            // consumes everything after it; commands before it are kept.
            if (command.getCommand() == CmdCommand.CMD_MFGCOMMAND) {
                command = CommandFactory.unmarshallMfgCommand(payload);
                commands.add(command);
                p = payload.length; //end while loop
            } else {
                commands.add(command);
                p = p + commandLength;
            }
        }
        return commands;
    }

    /**
     * Expects one packet at index 0 whose length equals bytes.length; decryption is written back
     * into bytes, so the caller's array holds cleartext afterwards.
     */
    public static Packet unmarshallPacket(byte[] bytes, CryptographerR3 cryptographer, IoSession session) throws MalformedPacketException {

        Packet packet = new PacketImpl();

        packet.setAddress(bytes[1]);
        packet.setPacketNumber(ByteUtils.unsignedByteToInt(bytes[2]));
        packet.setEncryptionScheme(EncryptionScheme.intToEnum(bytes[4]));

        // STARTS handling decryption

        // do we need to decrypt the packet (i.e. are we in encryption mode)
        if (packet.getEncryptionScheme() != EncryptionScheme.ENCRYPTIONSCHEME_NONE) {
            // The encrypted region runs from index 5 to just before xlen, so the CRC is encrypted
            // too.
            int cryptedPayloadLen = bytes.length - 5 - 1;
            byte[] encryptedBuffer = new byte[cryptedPayloadLen];

            System.arraycopy(
                    bytes, //
                    5, //
                    encryptedBuffer, //
                    0, //
                    cryptedPayloadLen //
            );

            byte[] clearText;
            try {
                clearText = cryptographer.decrypt(encryptedBuffer, packet.getPacketNumber());
            } catch (Exception e) {
                throw new MalformedPacketException("Decryption of payload failed", e);
            }


            // Overwrites the ciphertext in the input array; clearText must be at least
            // cryptedPayloadLen long.
            System.arraycopy(
                    clearText, //
                    0, //
                    bytes, //
                    5, //
                    cryptedPayloadLen //
            );
        }

        // This must follow decryption, because the CRC lies inside the encrypted region.
        sanityCheckDecryptedPacket(bytes, 0);

        packet.setEncryptionScheme(EncryptionScheme.intToEnum(bytes[4]));

        // get command bytes (padded)
        int payloadLength = bytes.length - 5 - 3;
        // The payload excludes 5 header bytes, 2 CRC bytes and xlen: a 16-byte packet gives 8
        // payload bytes.
        byte[] commandBytes = new byte[payloadLength];
        System.arraycopy(
                bytes, //
                5, //
                commandBytes, //
                0, //
                payloadLength);

        // get list of Commands
        List<Command> commandList = unmarshallCommands(commandBytes, session.getId());

        for (Command command : commandList) {
            packet.addCommand(command);
        }

        return packet;
    }

    /**
     * Unmarshalls a packet into its object. The payload is in cleartext.
     *
     * @param bytes the binary packet data
     * @return the packet holding the commands of all packets found in the data
     */
    public static Packet unmarshallPacket(byte[] bytes) throws MalformedPacketException {

        // check if we have bytes and if are long enough to be a valid response
        if ((bytes == null) || (bytes.length < 8)) {
            throw new MalformedPacketException("Invalid packet length: not complete packet ");
        }

        Packet response = new PacketImpl();
        // Address and packet number come from the start of the array even when the first sigil is
        // further in; headers of later packets are not recorded.
        response.setAddress(bytes[1]);
        response.setPacketNumber(ByteUtils.unsignedByteToInt(bytes[2]));

        // we allow several packets within the byte stream -- we are here loading for sequences
        int i = 0;
        while (i < bytes.length) {
            // Bytes before a sigil are skipped one at a time.
            if (bytes[i] != ByteUtils.intToByte(Packet.SIGIL)) {
                // packet does not start with sigil
                i++;
                continue;
            }

            if (i + 3 >= bytes.length) { // length byte not received
                throw new MalformedPacketException("Invalid packet bytes: no length [" + HexStringUtils.toHex(bytes, " ") + "]");
            }
            byte packetLenByte = bytes[i + 3];
            // Same byte wrap as getPacketEnd.
            int packetLength = ByteUtils.unsignedByteToInt((byte) (packetLenByte + 1));

            if (((i + packetLength) > bytes.length)) { // packet not complete
                throw new MalformedPacketException(
                        "Invalid packet bytes length "
                                + packetLength
                                + "["
                                + HexStringUtils.toHex(bytes, " ")
                                + "]");
            }

            byte[] packetBytes = new byte[packetLength];
            System.arraycopy(bytes, i, packetBytes, 0, packetLength);
            i += packetLength;

            // Each packet is checked in its own copy starting at 0; one failure aborts the whole
            // stream.
            sanityCheckDecryptedPacket(packetBytes, 0);

            // get command bytes (padded)
            int payloadLength = packetBytes.length - 5 - 3;
            byte[] commandBytes = new byte[payloadLength];
            System.arraycopy(packetBytes, 5, commandBytes, 0, payloadLength);

            // get list of Commands
            List<Command> commandList;
            // Commands from every packet go into one response, parsed with session id 0.
            commandList = unmarshallCommands(commandBytes, 0L);

            for (Command command : commandList) {
                response.addCommand(command);
            }

            // check if we are at the end of the array or we are facing another packet
            if (i >= bytes.length) {
                // we are done
                break;
            }
        } // end of while

        // Thrown whenever no command was collected, whether no sigil was found or the packets held
        // no commands.
        if (response.getCommands().isEmpty()) {
            throw new MalformedPacketException("Packet doesn't init with sigil");
        }

        return response;
    }

}
