/*
 * Collects the header values and the commands, then writes the packet in one pass. It joins the
 * command bytes into the payload, pads the payload to two bytes and checks the total size. It then
 * writes the header, computes the CRC over the clear bytes and adds xlen. Last, when the scheme is
 * not NONE, it encrypts the payload and the CRC in place. The scheme defaults to NONE, and the
 * address and number default to 0.
 */
package com.assaabloy.shared.dsr.sargent.r3;

import com.assaabloy.shared.dsr.sargent.crypto.CryptographerR3;
import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.generated.EncryptionScheme;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;
import com.assaabloy.shared.dsr.sargent.util.CRC16;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A packet as {@link Packet} describes it, read by {@link PacketFactory} and written by
 * {@link #toByteArray(CryptographerR3)}. A payload shorter than two bytes is padded with zeros, so
 * that every packet is at least ten bytes long.
 */
public class PacketImpl implements Packet {

    /**
     * Sigil, address, packet number, length byte and scheme.
     */
    private static final int HEADER_LENGTH = 5;
    /**
     * Two CRC bytes and the xlen byte.
     */
    private static final int TRAILER_LENGTH = 3;
    private static final int MIN_PAYLOAD_LENGTH = 2;
    /** A length byte of 0xFF would wrap to 0, so a packet is at most 255 bytes. */
    private static final int MAX_PACKET_LENGTH = 0xFF;

    private byte address;
    private int packetNumber;
    private EncryptionScheme encryptionScheme = EncryptionScheme.ENCRYPTIONSCHEME_NONE;
    private final List<Command> commands = new ArrayList<>();

    @Override
    public void setAddress(byte address) {
        this.address = address;
    }

    @Override
    public void setPacketNumber(int packetNumber) {
        this.packetNumber = packetNumber;
    }

    @Override
    public int getPacketNumber() {
        return packetNumber;
    }

    @Override
    public void setEncryptionScheme(EncryptionScheme encryptionScheme) {
        this.encryptionScheme = encryptionScheme;
    }

    @Override
    public EncryptionScheme getEncryptionScheme() {
        return encryptionScheme;
    }

    @Override
    public void addCommand(Command command) {
        commands.add(command);
    }

    @Override
    public List<Command> getCommands() {
        // Returns the live list, so a change made through it changes the packet.
        return commands;
    }

    @Override
    public byte[] toByteArray(CryptographerR3 cryptographer) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (Command command : commands) {
            payload.writeBytes(command.toByteArray());
        }
        // Example: with no commands, payloadLength is 2 and length is 10. The padding bytes stay 0
        // because new arrays start zeroed.
        int payloadLength = Math.max(payload.size(), MIN_PAYLOAD_LENGTH);
        int length = HEADER_LENGTH + payloadLength + TRAILER_LENGTH;
        if (length > MAX_PACKET_LENGTH) {
            throw new IllegalArgumentException("Commands too long for one packet: " + length + " bytes");
        }

        byte[] bytes = new byte[length];
        bytes[0] = ByteUtils.intToByte(SIGIL);
        bytes[1] = address;
        bytes[2] = ByteUtils.intToByte(packetNumber);
        // The length byte is the total minus one; a 10-byte packet carries 9.
        bytes[3] = ByteUtils.intToByte(length - 1);
        bytes[4] = ByteUtils.intToByte(encryptionScheme.ordinal());
        // Only the real payload is copied, which leaves any padding as zeros.
        System.arraycopy(payload.toByteArray(), 0, bytes, HEADER_LENGTH, payload.size());

        // The CRC starts at index 1 and covers length - 4 bytes, from the address through the
        // payload, leaving out the sigil, CRC and xlen. For a 10-byte packet that is bytes 1 to 6.
        byte[] crc = ByteUtils.intToByteArray(CRC16.CRC16CCITT(bytes, 1, length - 4));
        // crc[1] is written first, which gives the low-byte-first order.
        bytes[length - 3] = crc[1];
        bytes[length - 2] = crc[0];
        // xlen is the length byte XOR 0xFF; for a length byte of 9 it is 0xF6.
        bytes[length - 1] = ByteUtils.intToByte((length - 1) ^ 0xFF);

        if (encryptionScheme != EncryptionScheme.ENCRYPTIONSCHEME_NONE) {
            // The encrypted region runs from the payload through the CRC and leaves out xlen:
            // length - 6 bytes, so 4 bytes in a 10-byte packet. The CRC is taken over clear text,
            // so it is only meaningful after decryption.
            int encryptedLength = length - HEADER_LENGTH - 1;
            byte[] clearText = new byte[encryptedLength];
            System.arraycopy(bytes, HEADER_LENGTH, clearText, 0, encryptedLength);
            // Exactly encryptedLength bytes of the result are copied back, so the packet size and
            // the clear xlen stay as they are. The packet number is passed on with each
            // encryption.
            System.arraycopy(cryptographer.encrypt(clearText, packetNumber), 0, bytes, HEADER_LENGTH, encryptedLength);
        }
        return bytes;
    }

    @Override
    public String toString() {
        return "Packet[number=" + packetNumber + ", scheme=" + encryptionScheme + ", commands=" + commands + "]";
    }
}
