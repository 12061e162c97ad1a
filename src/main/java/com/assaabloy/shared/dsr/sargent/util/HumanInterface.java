/*
 * Derives two facts from a serial number's text: whether it starts with the FL code, and whether
 * chosen bits are set in the byte written as two hex digits at characters 12 and 13.
 */
package com.assaabloy.shared.dsr.sargent.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads a lock's human interface from its serial number.
 */
public final class HumanInterface {

    /**
     * Board manufacturer code of the Flextronics interface, at the start of the serial number.
     */
    private static final String FLEXTRONICS = "FL";

    /**
     * The human interface byte: hex characters 12 and 13 of the serial number.
     */
    private static final int HUMAN_INTERFACE_START = 12;

    /**
     * Exclusive end for substring, so exactly two characters are read.
     */
    private static final int HUMAN_INTERFACE_END = 14;

    private HumanInterface() {
    }

    public static boolean isManufactureTypeInterfaceFlextronics(String internalSerialNumber) {
        // StringUtils.startsWith gives false for a null serial number and compares
        // case-sensitively.
        return StringUtils.startsWith(internalSerialNumber, FLEXTRONICS);
    }

    /**
     * @return whether every bit of the qualifier is set in the human interface byte; false for a
     *         serial number too short or not hex there
     */
    public static boolean ishumanInterfaceMatchesQualifier(String serialNumber, int qualifier) {
        if (serialNumber == null || serialNumber.length() < HUMAN_INTERFACE_END) {
            return false;
        }
        try {
            int humanInterface = Integer.parseInt(serialNumber.substring(HUMAN_INTERFACE_START, HUMAN_INTERFACE_END), 16);
            // With 2A in that span the byte is 42. Qualifier 0x28 gives 42 & 40 = 40, a match,
            // while 0x40 gives 0; qualifier 0 matches any readable byte.
            return (humanInterface & qualifier) == qualifier;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
