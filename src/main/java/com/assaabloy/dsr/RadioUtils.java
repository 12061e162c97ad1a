/*
 * Static helpers for radio modules; GainspanModule decides whether an internal serial number names
 * a Gainspan radio by comparing the looked-up module with the two Gainspan constants.
 */
package com.assaabloy.dsr;

import com.assaabloy.shared.dsr.sargent.r3.RadioModule;

/**
 * Radio module helpers.
 */
public final class RadioUtils {

    private RadioUtils() {
    }

    /**
     * Gainspan radios, told apart by the module letter of the internal serial number.
     */
    public static final class GainspanModule {

        private GainspanModule() {
        }

        public static boolean isGainspanModule(String internalSerialNumber) {
            RadioModule module = RadioModule.getGainspanModule(internalSerialNumber);
            // Any other lookup result, null included, gives false.
            return module == RadioModule.GAINSPAN_1500 || module == RadioModule.GAINSPAN_2011;
        }
    }
}
