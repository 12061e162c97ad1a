/*
 * Computes a 16-bit CRC over data[offset] to data[offset + length - 1], feeding each byte into the
 * top eight bits and then shifting eight times.
 */
package com.assaabloy.shared.dsr.sargent.util;

/**
 * CRC-16/CCITT: polynomial 0x1021, start value 0xFFFF, no reflection.
 */
public final class CRC16 {

    private CRC16() {
    }

    public static int CRC16CCITT(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        // Shifts carry into bits above 15 inside the int, so only the low 16 are returned.
        return crc & 0xFFFF;
    }
}
