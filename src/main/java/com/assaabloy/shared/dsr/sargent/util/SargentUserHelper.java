/*
 * Copies a user's validity window onto its lock-side record. A start date already past is moved to
 * the present unless the firmware check confirms the lock accepts past activation, and a version
 * that cannot be checked counts as not accepting it.
 */
package com.assaabloy.shared.dsr.sargent.util;

import com.assaabloy.shared.dsr.exception.FirmwareException;
import com.assaabloy.shared.dsr.model.internal.User;
import com.assaabloy.shared.dsr.model.internal.Validity;
import com.assaabloy.shared.dsr.sargent.model.SargentUser;
import com.assaabloy.shared.dsr.sargent.r3.FIRMWARE;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fills in the parts of a stored user that depend on the lock it goes to.
 */
public class SargentUserHelper {

    private static final Logger LOGGER = LogManager.getLogger(SargentUserHelper.class);

    private SargentUserHelper() {
    }

    /**
     * Sets the activation and expiration dates from the user's validity (none for a user without
     * one). Firmware that cannot take an activation date in the past gets the present instead.
     */
    public static void updateDateInSargentUser(User user, SargentUser sargentUser, String firmwareVersion,
            String middlewareDoorId) {
        Validity validity = user.getValidity();
        if (validity == null) {
            // Both dates are cleared rather than left as they were, so a user whose validity was
            // removed loses them on the stored record.
            sargentUser.setActivationDate(null);
            sargentUser.setExpirationDate(null);
            return;
        }
        Date activationDate = validity.getStartDate();
        Date now = new Date();
        // The firmware is consulted only for a start date already past; a null or future start and
        // the end date pass through unchanged. For example, a start of yesterday becomes now on
        // firmware without support and stays yesterday with it.
        if (activationDate != null && activationDate.before(now)
                && !isActivateOnInPastSupported(firmwareVersion, middlewareDoorId)) {
            activationDate = now;
        }
        sargentUser.setActivationDate(activationDate);
        sargentUser.setExpirationDate(validity.getEndDate());
    }

    private static boolean isActivateOnInPastSupported(String firmwareVersion, String middlewareDoorId) {
        try {
            return FIRMWARE.isValidFirmwareForActivateOnInPast(firmwareVersion);
        } catch (FirmwareException | RuntimeException e) {
            LOGGER.warn("Firmware {} of door {} not readable, activation moved to now: {}", firmwareVersion,
                    middlewareDoorId, e.getMessage());
            return false;
        }
    }
}
