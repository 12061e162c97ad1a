package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.util.ByteUtils;

import java.util.Arrays;

/**
 * The raw voltage readings a lock reports in reply to a get-raw-ADC-data manufacturing command:
 * battery voltage then auxiliary power input, two bytes each, low byte first.
 */
public class MfgRawVoltageDataField {

    private final int batteryVoltage;
    private final int auxiliaryPowerInput;

    public MfgRawVoltageDataField(int batteryVoltage, int auxiliaryPowerInput) {
        this.batteryVoltage = batteryVoltage;
        this.auxiliaryPowerInput = auxiliaryPowerInput;
    }

    /**
     * @throws IllegalArgumentException for fewer than four bytes
     */
    public static MfgRawVoltageDataField fromByteArray(byte[] data) {
        if (data.length < 4) {
            throw new IllegalArgumentException("Raw voltage data too short: " + data.length);
        }
        return new MfgRawVoltageDataField(
                ByteUtils.unsignedShortToIntInverseByteOrder(Arrays.copyOfRange(data, 0, 2)),
                ByteUtils.unsignedShortToIntInverseByteOrder(Arrays.copyOfRange(data, 2, 4)));
    }

    public int getBatteryVoltage() {
        return batteryVoltage;
    }

    public int getAuxiliaryPowerInput() {
        return auxiliaryPowerInput;
    }

    public byte[] toByteArray() {
        byte[] battery = ByteUtils.intToByteArrayInverseByteOrder(batteryVoltage);
        byte[] auxiliary = ByteUtils.intToByteArrayInverseByteOrder(auxiliaryPowerInput);
        return new byte[] { battery[0], battery[1], auxiliary[0], auxiliary[1] };
    }

    @Override
    public String toString() {
        return "batteryVoltage=" + batteryVoltage + ", auxiliaryPowerInput=" + auxiliaryPowerInput;
    }
}
