package com.assaabloy.shared.dsr.sargent.r3.queryfield;

/**
 * Reads an integer field of a lock reply (a record count, a sequence number): one to four bytes,
 * low byte first.
 */
public class IntegerFieldParser implements FieldParser<Integer> {

    private static final int MAX_BYTES = 4;

    private Integer value;

    public static IntegerFieldParser parseIntData(byte[] data) {
        IntegerFieldParser parser = new IntegerFieldParser();
        parser.loadFromByteArray(data);
        return parser;
    }

    @Override
    public Integer getValue() {
        return value;
    }

    /**
     * @throws IllegalArgumentException for no bytes or more than four
     */
    @Override
    public void loadFromByteArray(byte[] data) {
        if (data.length == 0 || data.length > MAX_BYTES) {
            throw new IllegalArgumentException("Integer field of " + data.length + " bytes");
        }
        int result = 0;
        for (int i = data.length - 1; i >= 0; i--) {
            result = (result << 8) | (data[i] & 0xFF);
        }
        value = result;
    }

    /**
     * @return the value in four bytes, low byte first
     */
    @Override
    public byte[] toByteArray() {
        int v = value;
        return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
    }
}
