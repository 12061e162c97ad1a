/*
 * Holds one door's repository, access point mode handler, middleware door id and firmware target
 * company, all set once in the constructor. So far only getDefaultCommUserPosition reads any of
 * them, and it reads the target company alone. The position it returns has the form
 * UserPositionHelper.setDefaultCommUserPosition takes; that helper then skips the position when it
 * hands out positions to ordinary users.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.sargent.r3.SerialNumber;
import com.assaabloy.shared.dsr.sargent.repository.SargentDataModelRepository;

/**
 * Keeps the users and time zones of one door in step with the lock. So far it gives the position
 * the door's default comm user keeps, which depends on who made the lock's firmware.
 */
public class UpdateUserTimeZoneCommands {

    /**
     * Firmware of the SARGENT line keeps the default comm user in the first user position, so
     * ordinary users start after it.
     */
    private static final int SARGENT_DEFAULT_COMM_USER_POSITION = 1;

    /**
     * Other firmware keeps the default comm user in slot 0, below the user positions (which start
     * at 1), so it takes none of them.
     */
    private static final int OTHER_DEFAULT_COMM_USER_POSITION = 0;

    private final SargentDataModelRepository repository;

    private final AccessPointModeHandler accessPointModeHandler;

    private final String middlewareDoorId;

    private final SerialNumber.TargetCompany targetCompany;

    public UpdateUserTimeZoneCommands(SargentDataModelRepository repository,
            AccessPointModeHandler accessPointModeHandler, String middlewareDoorId,
            SerialNumber.TargetCompany targetCompany) {
        this.repository = repository;
        this.accessPointModeHandler = accessPointModeHandler;
        this.middlewareDoorId = middlewareDoorId;
        this.targetCompany = targetCompany;
    }

    /**
     * @return the position of the default comm user for the firmware's manufacturer (an unknown
     *         manufacturer counts as other firmware)
     */
    public Integer getDefaultCommUserPosition() {
        // The constant is on the left of ==, so a null targetCompany also yields 0 and never
        // throws.
        return SerialNumber.TargetCompany.SARGENT == targetCompany ? SARGENT_DEFAULT_COMM_USER_POSITION
                : OTHER_DEFAULT_COMM_USER_POSITION;
    }
}
