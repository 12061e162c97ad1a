/*
 * Wraps a flag value; unmarshall builds it only for items in BOOLEAN_ITEMS whose value is one
 * byte.
 */
package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.generated.ConfigItem;

/**
 * A config item that is a flag: one byte, 1 for true and 0 for false.
 */
public class ConfigParameterValueBoolean extends ConfigParameterValue {

    private final boolean value;

    public ConfigParameterValueBoolean(ConfigItem configItem, boolean value) {
        super(configItem);
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    protected byte[] valueToByteArray() {
        // Writes only 1 or 0, while reading takes any nonzero byte as true, so a stored 2 is
        // written back as 1.
        return new byte[] { (byte) (value ? 1 : 0) };
    }

    @Override
    protected String valueToString() {
        return Boolean.toString(value);
    }
}
