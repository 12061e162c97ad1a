package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.generated.ConfigItem;

import java.nio.charset.StandardCharsets;

/**
 * A config item that is text (the lock description), UTF-8 on the wire; NUL padding is dropped
 * when read.
 */
public class ConfigParameterValueString extends ConfigParameterValue {

    private final String value;

    public ConfigParameterValueString(ConfigItem configItem, String value) {
        super(configItem);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    static String decode(byte[] value) {
        int end = value.length;
        while (end > 0 && value[end - 1] == 0) {
            end--;
        }
        return new String(value, 0, end, StandardCharsets.UTF_8);
    }

    @Override
    protected byte[] valueToByteArray() {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected String valueToString() {
        return value;
    }
}
