/*
 * Maps a serial number to a radio module type using only the character at index 11, the twelfth
 * character. A null string, a string shorter than twelve characters, or any other character there
 * gives UNKNOWN.
 */
package com.assaabloy.shared.dsr.sargent.r3;

public enum RadioModule {
    UNKNOWN, GAINSPAN_1500, GAINSPAN_2011, REDPINE, POE;

    public static RadioModule getGainspanModule(String serialNumber) {
        RadioModule type = UNKNOWN;
        if (serialNumber != null && serialNumber.length() >= 12) {
            // For example, a serial with 'H' at index 11 yields GAINSPAN_2011.
            switch (serialNumber.charAt(11)) {
                case 'G':
                    type = GAINSPAN_1500;
                    break;
                case 'H':
                    type = GAINSPAN_2011;
                    break;
                case 'J':
                    type = REDPINE;
                    break;
                case 'A':
                    type = POE;
                    break;
                default:
                    type = UNKNOWN;
                    break;
            }
        }
        return type;
    }
}
