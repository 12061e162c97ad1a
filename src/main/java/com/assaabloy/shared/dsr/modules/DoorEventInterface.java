/*
 * Lets a door agent look up its door record by middleware door id and store the firmware upgrade
 * status on that record.
 */
package com.assaabloy.shared.dsr.modules;

import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.FirmwareUpgradeStatus;

/**
 * What a door agent reads and updates on the record of its door.
 */
public interface DoorEventInterface {

    /**
     * @return the door, or null when there is none with this id
     */
    Door getAccessPoint(String middlewareDoorId);

    /**
     * Stores the given status on the door with this id.
     */
    void updateFirmwareUpgradeStatusForAccessPoint(String middlewareDoorId, FirmwareUpgradeStatus status);
}
