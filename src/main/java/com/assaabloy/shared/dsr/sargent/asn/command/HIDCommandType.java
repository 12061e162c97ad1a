/*
 * Holds one command type byte, which cannot change after construction.
 */
package com.assaabloy.shared.dsr.sargent.asn.command;

/**
 * The one-byte type (object id) of an HID reader command, which the reader's reply is decoded
 * against.
 */
public final class HIDCommandType {

    private final byte value;

    public HIDCommandType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Masking with 0xFF makes types above 127 print as 128 to 255 instead of negative numbers.
        return "HIDCommandType[" + (value & 0xFF) + "]";
    }
}
