package com.assaabloy.shared.dsr.modules;

import com.assaabloy.shared.dsr.model.internal.Door;

/**
 * The door records the module knows, by middleware door id.
 */
public interface DoorRepository {

    /**
     * @return the door, or null when there is none with this id
     */
    Door getDoorById(String middlewareDoorId);

    /**
     * @return the most users the door holds, as its record gives it, or null when unknown
     */
    String getUserLimit(String middlewareDoorId);
}
