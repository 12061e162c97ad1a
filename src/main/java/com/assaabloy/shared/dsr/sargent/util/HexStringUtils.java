/*
 * Converts byte arrays to upper-case hex text, with an optional separator between bytes, and
 * parses hex text back to bytes.
 */
package com.assaabloy.shared.dsr.sargent.util;

import java.nio.charset.StandardCharsets;

/**
 * Hex text from bytes and back, in upper case.
 */
public final class HexStringUtils {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexStringUtils() {
    }

    /**
     * @return the bytes as hex, or null for null
     */
    public static String toHex(byte[] data) {
        return toHex(data, "");
    }

    public static String toHex(byte[] data, String separator) {
        if (data == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                hex.append(separator);
            }
            // Masking after the shift drops sign extension, so (byte) 0xAB gives A then B. The
            // separator goes only between bytes: {1, 2} with ":" gives 01:02, and an empty array
            // gives an empty string.
            hex.append(DIGITS[(data[i] >> 4) & 0x0F]).append(DIGITS[data[i] & 0x0F]);
        }
        return hex.toString();
    }

    /**
     * @return the UTF-8 bytes of the text as hex
     */
    public static String toHex(String text) {
        return toHex(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @param hex two hex digits a byte, in either case
     */
    public static byte[] toByteArray(String hex) {
        // An empty string gives an empty array; a pair that is not hex makes Integer.parseInt
        // throw NumberFormatException.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + hex);
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Each pair parses to 0..255 and the cast wraps the upper half, so FF becomes -1.
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
