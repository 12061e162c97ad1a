/*
 * A holder class for the FilterParamters enum only. Filters look up their inputs in the map under
 * these keys and cast each value to the type noted on its key.
 */
package com.assaabloy.shared.dsr.sargent.config;

/**
 * The door configuration filters' shared names: the keys of the data map each
 * {@link AbstractConfigFilter} is given.
 */
public final class DoorConfigFilterChain {

    /**
     * Keys of a filter's data map.
     */
    public enum FilterParamters {
        /** The lock's firmware version string. */
        DEVICE_FIRMWARE_VERSION,
        /** The door record ({@link com.assaabloy.shared.dsr.model.internal.Door}). */
        DOOR,
        /** The lock's serial number, a String. */
        DEVICE_SERIAL_NUMBER
    }

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private DoorConfigFilterChain() {
    }
}
