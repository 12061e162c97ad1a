package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.generated.ConfigItem;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;

/**
 * A config item of two bytes, 0 to 65535, low byte first. A scheduler time (HM1 to HM4) is
 * hour * 256 + minute, so its {@link #toByteArray()} holds the minute at index 2 and the hour at
 * index 3.
 */
public class ConfigParameterValueShort extends ConfigParameterValue {

    private final int value;

    public ConfigParameterValueShort(ConfigItem configItem, int value) {
        super(configItem);
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    protected byte[] valueToByteArray() {
        return ByteUtils.intToByteArrayInverseByteOrder(value);
    }

    @Override
    protected String valueToString() {
        return Integer.toString(value);
    }
}
