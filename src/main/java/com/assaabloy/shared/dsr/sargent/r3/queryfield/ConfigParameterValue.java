/*
 * Frames and parses config values: subclasses give the value bytes and text, toByteArray adds the
 * two header bytes, and unmarshallList walks a buffer of such records laid back to back, picking
 * the subclass for each from its item and value length. One bad record makes the whole call throw,
 * so no partial list is returned.
 */
package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.generated.ConfigItem;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The value of one config item, as a set-config command carries it and a query-config reply
 * returns it: {@code [length counting itself][ConfigItem ordinal][value]}, the value low byte
 * first. Reading back, the kind follows from the item and the value's length: the lock
 * description is a string, the flags named in {@link #BOOLEAN_ITEMS} are booleans, other values of
 * one, two and four bytes are byte, short and int values, and any other length is a hex string.
 */
public abstract class ConfigParameterValue {

    /**
     * The length byte and the item byte; a length counts both, so a one-byte value makes a record
     * of length 3.
     */
    private static final int HEADER_LENGTH = 2;
    /**
     * The length must fit one unsigned byte, which leaves at most 253 value bytes.
     */
    private static final int MAX_LENGTH = 0xFF;

    /** One-byte items that are flags. */
    private static final Set<ConfigItem> BOOLEAN_ITEMS =
            EnumSet.of(ConfigItem.CONFIGITEM_NVRAMDIRTY, ConfigItem.CONFIGITEM_BATTERY_LOW);

    private final ConfigItem configItem;

    protected ConfigParameterValue(ConfigItem configItem) {
        this.configItem = configItem;
    }

    public ConfigItem getConfigItem() {
        return configItem;
    }

    /**
     * @return the value bytes, low byte first
     */
    protected abstract byte[] valueToByteArray();

    /**
     * @return the value as text, for logging
     */
    protected abstract String valueToString();

    /**
     * @return the two header bytes then the value
     * @throws IllegalArgumentException if the value does not fit the one-byte length
     */
    public byte[] toByteArray() {
        byte[] value = valueToByteArray();
        int length = HEADER_LENGTH + value.length;
        // A 254-byte value gives length 256 and is refused instead of wrapping to 0 in the byte
        // written below.
        if (length > MAX_LENGTH) {
            throw new IllegalArgumentException(configItem + " value too long: " + value.length + " bytes");
        }
        byte[] bytes = new byte[length];
        bytes[0] = (byte) length;
        bytes[1] = (byte) configItem.ordinal();
        System.arraycopy(value, 0, bytes, HEADER_LENGTH, value.length);
        return bytes;
    }

    /**
     * Reads values written one after the other by {@link #toByteArray()}.
     *
     * @throws IllegalArgumentException for a length that is too short or runs past the data, or
     *                                  an unknown config item
     */
    public static List<ConfigParameterValue> unmarshallList(byte[] data) {
        List<ConfigParameterValue> values = new ArrayList<>();
        int length;
        // length is declared outside the loop because the update step adds it to i, moving to the
        // next record.
        for (int i = 0; i < data.length; i += length) {
            length = ByteUtils.unsignedByteToInt(data[i]);
            // Lengths 0 and 1 leave no item byte, and 0 would also keep i from advancing; a length
            // past the end means truncated data. Example: {3, item, 7} is one record, while {4,
            // item, 7} throws.
            if (length < HEADER_LENGTH || length > data.length - i) {
                throw new IllegalArgumentException("Invalid config value length " + length + " at index " + i);
            }
            values.add(unmarshall(Arrays.copyOfRange(data, i, i + length)));
        }
        return values;
    }

    private static ConfigParameterValue unmarshall(byte[] bytes) {
        ConfigItem item = ConfigItem.intToEnum(ByteUtils.unsignedByteToInt(bytes[1]));
        if (item == null) {
            throw new IllegalArgumentException("Unknown config item " + ByteUtils.unsignedByteToInt(bytes[1]));
        }
        byte[] value = Arrays.copyOfRange(bytes, HEADER_LENGTH, bytes.length);
        // Checked before the length switch, so a description of one, two or four characters still
        // reads as a string.
        if (item.isLockDescription()) {
            return new ConfigParameterValueString(item, ConfigParameterValueString.decode(value));
        }
        // A value of 0 or 3 bytes, or 5 and more, falls to default and becomes a hex string.
        switch (value.length) {
        case 1:
            int b = ByteUtils.unsignedByteToInt(value[0]);
            // Any nonzero byte reads as true for the flag items; other one-byte items keep the
            // byte as a number.
            return BOOLEAN_ITEMS.contains(item) ? new ConfigParameterValueBoolean(item, b != 0)
                    : new ConfigParameterValueByte(item, b);
        case 2:
            return new ConfigParameterValueShort(item, ByteUtils.unsignedShortToIntInverseByteOrder(value));
        case 4:
            return new ConfigParameterValueInt(item, ConfigParameterValueInt.decode(value));
        default:
            return new ConfigParameterValueHexString(item, HexStringUtils.toHex(value));
        }
    }

    @Override
    public String toString() {
        return configItem + "=" + valueToString();
    }
}
