/*
 * An immutable record that ties a door to a schedule under one id. It holds only the three ids and
 * no mode value of its own.
 */
package com.assaabloy.shared.dsr.sargent.model;

/**
 * A mode a door takes while a schedule holds.
 */
public class AccessPointMode {

    private final String id;

    private final String doorId;

    private final String scheduleId;

    public AccessPointMode(String id, String doorId, String scheduleId) {
        this.id = id;
        this.doorId = doorId;
        this.scheduleId = scheduleId;
    }

    public String getId() {
        return id;
    }

    public String getDoorId() {
        return doorId;
    }

    public String getScheduleId() {
        return scheduleId;
    }
}
