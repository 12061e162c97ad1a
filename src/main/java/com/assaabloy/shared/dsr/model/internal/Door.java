/*
 * A mutable record of one door, keyed by a fixed id. Lock attributes live in a concurrent map
 * keyed by AccessPointAttribute. The firmware version is reached through that same map rather than
 * a field of its own. Certificate expiry dates sit in a second concurrent map, and system config
 * items in an insertion-ordered set. The getters for the maps and the set return the live
 * collections, so callers change the door through them.
 */
package com.assaabloy.shared.dsr.model.internal;

import com.assaabloy.shared.dsr.model.internal.config.AccessPointSystemConfig;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The record of a door (a lock): its middleware id, the attributes read from the lock (its firmware
 * among them), the most users it holds, as text the way the lock's attributes come (null when not
 * known), its firmware upgrade status, its radio's certificate expiry dates and its system
 * configuration items.
 */
public class Door {

    private final String id;

    /**
     * Kept as text, so a caller must parse it before any arithmetic.
     */
    private String userLimit;

    private FirmwareUpgradeStatus firmwareUpgradeStatus;

    /**
     * A ConcurrentHashMap rejects null values, which is why setAttribute removes the key instead
     * of storing null.
     */
    private final Map<AccessPointAttribute, String> attributes = new ConcurrentHashMap<>();

    /**
     * Also a ConcurrentHashMap, so putting a null alias or a null date into it throws
     * NullPointerException.
     */
    private final Map<String, String> certificateExpiryDates = new ConcurrentHashMap<>();

    /**
     * A LinkedHashSet keeps the items in the order they were added. AccessPointSystemConfig does
     * not override equals, so two items with the same code are both kept.
     */
    private final Set<AccessPointSystemConfig> doorSystemConfig = new LinkedHashSet<>();

    public Door(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * @return the firmware version the lock reported, its FIRMWARE_VERSION attribute
     */
    public String getDoorFirmware() {
        // Shares storage with the attribute map, so setAttribute(FIRMWARE_VERSION, ...) and
        // setDoorFirmware change the same value.
        return getAttribute(AccessPointAttribute.FIRMWARE_VERSION);
    }

    public void setDoorFirmware(String doorFirmware) {
        // A null version removes the FIRMWARE_VERSION attribute.
        setAttribute(AccessPointAttribute.FIRMWARE_VERSION, doorFirmware);
    }

    public String getUserLimit() {
        return userLimit;
    }

    public void setUserLimit(String userLimit) {
        this.userLimit = userLimit;
    }

    /**
     * @return the door's system configuration items, a live set to which they are added
     */
    public Set<AccessPointSystemConfig> getDoorSystemConfig() {
        return doorSystemConfig;
    }

    public FirmwareUpgradeStatus getFirmwareUpgradeStatus() {
        return firmwareUpgradeStatus;
    }

    public void setFirmwareUpgradeStatus(FirmwareUpgradeStatus firmwareUpgradeStatus) {
        this.firmwareUpgradeStatus = firmwareUpgradeStatus;
    }

    /**
     * @return the attribute's value as last read from the lock, or null
     */
    public String getAttribute(AccessPointAttribute attribute) {
        return attributes.get(attribute);
    }

    /**
     * @param value null removes the attribute
     */
    public void setAttribute(AccessPointAttribute attribute, String value) {
        // Example: setting BATTERY_LEVEL to "80" and then to null leaves
        // getAttribute(BATTERY_LEVEL) returning null.
        if (value == null) {
            attributes.remove(attribute);
        } else {
            attributes.put(attribute, value);
        }
    }

    /**
     * @return the expiry date of each certificate on the lock's radio, by certificate alias
     */
    public Map<String, String> getCertificateExpiryDates() {
        // A live map; callers add or replace entries through it directly.
        return certificateExpiryDates;
    }
}
