/*
 * Static conversions between Java's signed bytes and int values, for single bytes or two-byte
 * fields in either byte order.
 */
package com.assaabloy.shared.dsr.sargent.util;

/**
 * Byte conversions. Plain forms put the high byte first; the InverseByteOrder forms put the low
 * byte first, as multi-byte values travel on the wire.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static int unsignedByteToInt(byte b) {
        // Masking drops the sign extension: (byte) 0xFE gives 254, not -2.
        return b & 0xFF;
    }

    public static int signedByteToInt(byte b) {
        return b;
    }

    public static byte intToByte(int value) {
        // Keeps only the low 8 bits: 300 gives 44.
        return (byte) value;
    }

    /**
     * @return the two bytes as an unsigned value, high byte first
     */
    public static int unsignedShortToInt(byte[] b) {
        // Reads only b[0] and b[1]: {0x01, 0x2C} gives 300 here, and 0x2C01 = 11265 from the
        // inverse form.
        return (unsignedByteToInt(b[0]) << 8) | unsignedByteToInt(b[1]);
    }

    /**
     * @return the two bytes as an unsigned value, low byte first
     */
    public static int unsignedShortToIntInverseByteOrder(byte[] b) {
        return unsignedByteToInt(b[0]) | (unsignedByteToInt(b[1]) << 8);
    }

    /**
     * @return the low 16 bits, high byte first
     */
    public static byte[] intToByteArray(int value) {
        // Higher bits are dropped: 0x12345 gives {0x23, 0x45}.
        return new byte[] { (byte) (value >> 8), (byte) value };
    }

    /**
     * @return the low 16 bits, low byte first
     */
    public static byte[] intToByteArrayInverseByteOrder(int value) {
        return new byte[] { (byte) value, (byte) (value >> 8) };
    }
}
