/*
 * The interface for one lock packet. Setters fill the address, packet number, scheme and commands,
 * and toByteArray reads whatever values are set at the moment it is called. The address and packet
 * number each take one byte on the wire, and the commands make up the payload in the order they
 * were added.
 */
package com.assaabloy.shared.dsr.sargent.r3;

import com.assaabloy.shared.dsr.sargent.crypto.CryptographerR3;
import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.generated.EncryptionScheme;

import java.util.List;

/**
 * A packet of the lock protocol: sigil, address, packet number, length byte (total length minus
 * one), encryption scheme, the commands as payload, CRC-16/CCITT over address to payload (low
 * byte first) and xlen (the length byte's complement). Payload and CRC are encrypted unless the
 * scheme is NONE.
 */
public interface Packet {

    /** The first byte of every packet. */
    int SIGIL = 0xA5;

    void setAddress(byte address);

    /**
     * Takes an int, but only one byte of it goes into the packet.
     */
    void setPacketNumber(int packetNumber);

    int getPacketNumber();

    void setEncryptionScheme(EncryptionScheme encryptionScheme);

    EncryptionScheme getEncryptionScheme();

    /**
     * Commands are serialised in the order they are added.
     */
    void addCommand(Command command);

    List<Command> getCommands();

    /**
     * @param cryptographer encrypts payload and CRC when the packet's scheme is not NONE
     * @return the packet's bytes
     * @throws IllegalArgumentException if the commands do not fit one packet
     */
    byte[] toByteArray(CryptographerR3 cryptographer);
}
