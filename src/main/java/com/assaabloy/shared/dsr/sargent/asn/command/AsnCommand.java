/*
 * Holds an ASN frame's bytes and its HID command type; neither can change after construction.
 */
package com.assaabloy.shared.dsr.sargent.asn.command;

/**
 * Bytes of an ASN.1 (HID reader) frame that travel through a lock session as they are, outside
 * the lock's packets.
 */
public class AsnCommand {

    private final byte[] data;
    private final HIDCommandType hidCommandType;

    /**
     * @param data           the frame bytes
     * @param hidCommandType the type of the HID command the frame carries or answers; may be null
     */
    public AsnCommand(byte[] data, HIDCommandType hidCommandType) {
        // Cloned here and in toByteArray, so neither the caller's array nor one handed out can
        // change the held frame; null data throws NullPointerException here.
        this.data = data.clone();
        this.hidCommandType = hidCommandType;
    }

    public byte[] toByteArray() {
        return data.clone();
    }

    public HIDCommandType getHIDCommandType() {
        return hidCommandType;
    }
}
