/*
 * Holds four-byte config values in a long, so values above 2147483647 stay positive.
 */
package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.generated.ConfigItem;

/**
 * A config item of four bytes, 0 to 4294967295, low byte first.
 */
public class ConfigParameterValueInt extends ConfigParameterValue {

    private final long value;

    public ConfigParameterValueInt(ConfigItem configItem, long value) {
        super(configItem);
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    static long decode(byte[] value) {
        long result = 0;
        for (int i = value.length - 1; i >= 0; i--) {
            // Walks from the last byte: {0x78, 0x56, 0x34, 0x12} builds 0x12, 0x1234, 0x123456,
            // then 0x12345678; the & 0xFF stops a byte such as 0xFF from sign-extending to -1.
            result = (result << 8) | (value[i] & 0xFF);
        }
        return result;
    }

    @Override
    protected byte[] valueToByteArray() {
        // Shifts out the low four bytes, low byte first; bits above 32 are dropped.
        return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
    }

    @Override
    protected String valueToString() {
        return Long.toString(value);
    }
}
