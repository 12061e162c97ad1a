package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import java.nio.charset.StandardCharsets;

/**
 * Reads a text field of a lock reply (a serial number, a version), ISO-8859-1 on the wire.
 */
public class StringFieldParser implements FieldParser<String> {

    private String value;

    /**
     * @return a parser holding the serial number in the data, without the spaces and NUL padding
     *         around it
     */
    public static FieldParser<String> parseSerialNumberData(byte[] data) {
        StringFieldParser parser = new StringFieldParser();
        parser.loadFromByteArray(data);
        parser.value = parser.value.trim();
        return parser;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void loadFromByteArray(byte[] data) {
        value = new String(data, StandardCharsets.ISO_8859_1);
    }

    @Override
    public byte[] toByteArray() {
        return value.getBytes(StandardCharsets.ISO_8859_1);
    }
}
