/*
 * Holds one-byte numeric items, built by unmarshall for one-byte values outside the flag set.
 */
package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.generated.ConfigItem;

/**
 * A config item of one byte, 0 to 255.
 */
public class ConfigParameterValueByte extends ConfigParameterValue {

    private final int value;

    public ConfigParameterValueByte(ConfigItem configItem, int value) {
        super(configItem);
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    protected byte[] valueToByteArray() {
        // The constructor does not check the range, and the cast keeps the low eight bits: 300 is
        // written as 44.
        return new byte[] { (byte) value };
    }

    @Override
    protected String valueToString() {
        return Integer.toString(value);
    }
}
