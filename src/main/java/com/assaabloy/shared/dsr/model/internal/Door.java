package com.assaabloy.shared.dsr.model.internal;

import com.assaabloy.shared.dsr.model.internal.config.AccessPointSystemConfig;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The record of a door (a lock): its middleware id, the firmware the lock runs and the most users
 * it holds, as text the way the lock's attributes come (null when not known), and its system
 * configuration items.
 */
public class Door {

    private final String id;

    private String doorFirmware;

    private String userLimit;

    private FirmwareUpgradeStatus firmwareUpgradeStatus;

    private final Set<AccessPointSystemConfig> doorSystemConfig = new LinkedHashSet<>();

    public Door(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getDoorFirmware() {
        return doorFirmware;
    }

    public void setDoorFirmware(String doorFirmware) {
        this.doorFirmware = doorFirmware;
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
}
