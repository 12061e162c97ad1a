/*
 * Keeps door records in a concurrent map by id and answers door lookups and firmware status
 * updates from it. An unknown id gives null or does nothing.
 */
package com.assaabloy.shared.dsr.sargent.repository;

import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.FirmwareUpgradeStatus;
import com.assaabloy.shared.dsr.modules.DoorEventInterface;
import com.assaabloy.shared.dsr.modules.DoorRepository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The door records, kept in memory by door id.
 */
public class InMemoryDoorStore implements DoorRepository, DoorEventInterface {

    /**
     * A ConcurrentHashMap, so calls from several threads need no outer lock. It refuses null keys
     * and values, so saving a door with a null id throws.
     */
    private final Map<String, Door> doors = new ConcurrentHashMap<>();

    /**
     * Stores the door, replacing any record with the same id.
     */
    public void saveDoor(Door door) {
        doors.put(door.getId(), door);
    }

    @Override
    public Door getDoorById(String middlewareDoorId) {
        return doors.get(middlewareDoorId);
    }

    @Override
    public String getUserLimit(String middlewareDoorId) {
        Door door = doors.get(middlewareDoorId);
        return door == null ? null : door.getUserLimit();
    }

    @Override
    public Door getAccessPoint(String middlewareDoorId) {
        // Access points and doors are the same records in this store.
        return getDoorById(middlewareDoorId);
    }

    @Override
    public void updateFirmwareUpgradeStatusForAccessPoint(String middlewareDoorId, FirmwareUpgradeStatus status) {
        Door door = doors.get(middlewareDoorId);
        if (door != null) {
            // The status is set on the stored object itself, so every holder of that Door sees the
            // change. An unknown id is ignored.
            door.setFirmwareUpgradeStatus(status);
        }
    }
}
