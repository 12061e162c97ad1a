/*
 * Carries the raw-voltage manufacturing command; a null field marks the request, a non-null one
 * the reply.
 */
package com.assaabloy.shared.dsr.sargent.r3.mfg;

import com.assaabloy.shared.dsr.sargent.r3.queryfield.MfgRawVoltageDataField;

/**
 * Asks the lock for the raw readings of its voltage converter (battery and auxiliary power
 * input); the reply carries them.
 */
public class ManufacturingCommandGetRawADCData extends ManufacturingCommand {

    /**
     * Null for the request; set once and never changed.
     */
    private final MfgRawVoltageDataField rawVoltage;

    /** The request. */
    public ManufacturingCommandGetRawADCData() {
        this(null);
    }

    /** The lock's reply. */
    public ManufacturingCommandGetRawADCData(MfgRawVoltageDataField rawVoltage) {
        super(GET_RAW_ADC_DATA);
        this.rawVoltage = rawVoltage;
    }

    /**
     * @return the readings the lock replied with, null for the request
     */
    public MfgRawVoltageDataField getRawVoltage() {
        return rawVoltage;
    }

    @Override
    protected byte[] getReplyData() {
        // Empty for the request, so toByteArray yields the single byte 2; otherwise the readings
        // follow that kind byte.
        return rawVoltage == null ? new byte[0] : rawVoltage.toByteArray();
    }
}
