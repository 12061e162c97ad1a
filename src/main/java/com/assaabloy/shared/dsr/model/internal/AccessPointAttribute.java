/*
 * Keys for the attribute map in Door; each constant names one value read from a lock and stored
 * there as text.
 */
package com.assaabloy.shared.dsr.model.internal;

/**
 * The attributes of an access point (a lock) that are read from it and kept on its door record.
 * They are read in declaration order, so an attribute that needs another's value comes after it.
 */
public enum AccessPointAttribute {
    /**
     * values() returns the constants in this order, so a loop over them reaches
     * SERIAL_NUMBER_INTERNAL before FIRMWARE_VERSION; moving a constant changes when it is read.
     */
    SERIAL_NUMBER,
    SERIAL_NUMBER_INTERNAL,
    FIRMWARE_VERSION,
    FIRMWARE_VERSION_INPROGRESS,
    RADIO_FIRMWARE_VERSION,
    CC_SERIAL_NUMBER,
    CC_HARDWARE_VERSION,
    CC_FIRMWARE_VERSION,
    BATTERY_LEVEL,
    BATTERY_STATUS,
    DC_VOLTAGE,
    COIN_CELL_VOLTAGE,
    LOCK_STATE,
    FIRMWARE_TAMPERED,
    DESCRIPTION,
    DOOR_STATE,
    EXPECTED_ONLINE_TIME,
    SCHEDULER_TYPE,
    NETWORK_RSSI,
    NETWORK_SSID,
    NETWORK_SECURITY_TYPE
}
