/*
 * Holds config values that unmarshall cannot place as a string, flag, byte, short or int, as text
 * that toByteArray turns back into value bytes.
 */
package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.generated.ConfigItem;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

/**
 * A config item of raw bytes, held as upper-case hex text (for example the scheduler's hours of
 * day bitmap).
 */
public class ConfigParameterValueHexString extends ConfigParameterValue {

    private final String value;

    /**
     * @param value two hex digits a byte
     */
    public ConfigParameterValueHexString(ConfigItem configItem, String value) {
        super(configItem);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    protected byte[] valueToByteArray() {
        // The text's length sets the value length, so n pairs of hex digits give a record of n + 2
        // bytes.
        return HexStringUtils.toByteArray(value);
    }

    @Override
    protected String valueToString() {
        return value;
    }
}
