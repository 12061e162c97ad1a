package com.assaabloy.shared.dsr.model.internal;

/**
 * The record of a door (a lock): its middleware id, the firmware the lock runs and the most users
 * it holds, as text the way the lock's attributes come (null when not known).
 */
public class Door {

    private final String id;

    private String doorFirmware;

    private String userLimit;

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
}
