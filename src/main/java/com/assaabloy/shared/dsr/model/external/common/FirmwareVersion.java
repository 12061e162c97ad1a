/*
 * Holds one firmware number threshold behind a static getter; the class cannot be instantiated.
 */
package com.assaabloy.shared.dsr.model.external.common;

/**
 * Firmware numbers that features of the lock depend on.
 */
public final class FirmwareVersion {

    /**
     * The lowest controller firmware number that answers the manufacturing hardware options item.
     */
    private static final int FIRMWARE_SUPPORTS_HARDWARE_OPTIONS_MFG = 2752;

    private FirmwareVersion() {
    }

    /**
     * Returns 2752, so a controller firmware of 2752 or more qualifies and 2751 does not.
     */
    public static int getFirmwareSupportsHardwareOptionsMfg() {
        return FIRMWARE_SUPPORTS_HARDWARE_OPTIONS_MFG;
    }
}
