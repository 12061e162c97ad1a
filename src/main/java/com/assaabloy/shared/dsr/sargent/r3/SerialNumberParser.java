/*
 * Builds a SerialNumber by reading single characters and substrings of the serial at fixed
 * zero-based positions. Target company, network and power are set to UNKNOWN first, so every early
 * return still leaves those three set: a null or invalid serial, and the two special kinds that
 * SerialNumber itself recognises. Only a serial that passes all three checks gets its target
 * company, network, reader, power, lock body and door type decoded, and the door type is derived
 * from the lock body.
 */
package com.assaabloy.shared.dsr.sargent.r3;

import com.assaabloy.shared.dsr.model.internal.DoorType;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumber.Network;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumber.Power;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumber.Reader;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumber.TargetCompany;

/**
 * Decodes the groups of a serial number (see {@link SerialNumber}) into its fields. A serial that
 * does not have the full format gets UNKNOWN target company, network and power, and a Medeco
 * cylinder gets MEDECO as its target company.
 */
public final class SerialNumberParser {

    /**
     * Character indexes into the serial. The reader code covers indexes 12 and 13, because
     * substring(READERS_POS, POWER_POS) stops before 14, and the lock-type code runs from 15 to
     * the end of the string.
     */
    private static final int TARGET_COMPANY_POS = 10;
    private static final int NID_POS = 11;
    private static final int READERS_POS = 12;
    private static final int POWER_POS = 14;
    private static final int LOCK_TYPE_POS = 15;

    private SerialNumberParser() {
    }

    public static SerialNumber parseSerial(String serial) {
        SerialNumber serialNumber = new SerialNumber(serial);
        serialNumber.setTargetCompany(TargetCompany.UNKNOWN);
        serialNumber.setNetwork(Network.UNKNOWN);
        serialNumber.setPower(Power.UNKNOWN);
        // A null serial also returns here, so the charAt and substring calls below only ever see a
        // serial that SerialNumber judged valid.
        if (serial == null || !serialNumber.isValid()) {
            return serialNumber;
        }
        if (serialNumber.isMedecoCylinder()) {
            serialNumber.setTargetCompany(TargetCompany.MEDECO);
            return serialNumber;
        }
        // This kind keeps all three fields UNKNOWN, and no reader, power, lock body or door type
        // is set on it.
        if (serialNumber.isMsfOfflineLock()) {
            return serialNumber;
        }
        serialNumber.setTargetCompany(parseTargetCompany(serial.charAt(TARGET_COMPANY_POS)));
        serialNumber.setNetwork(parseNetwork(serial.charAt(NID_POS)));
        serialNumber.setReader(new Reader(serial.substring(READERS_POS, POWER_POS)));
        // The power letter selects a Power constant by declaration order: 'A' gives values()[0]
        // and 'C' gives values()[2].
        serialNumber.setPower(Power.values()[serial.charAt(POWER_POS) - 'A']);
        LockBody lockBody = LockBody.getLockBodyFromLabelOrCode(serial.substring(LOCK_TYPE_POS));
        serialNumber.setLockBody(lockBody);
        // The door type follows the lock body alone: a body that reports itself as an exit device
        // gives EXIT_DEVICE, and every other body gives LOCK.
        serialNumber.setDoorType(lockBody.isExitDevice() ? DoorType.EXIT_DEVICE : DoorType.LOCK);
        return serialNumber;
    }

    /**
     * Matching is case-sensitive, so a lower-case letter or any unlisted character falls to the
     * default constant instead of failing.
     */
    private static TargetCompany parseTargetCompany(char code) {
        switch (code) {
            case 'S':
                return TargetCompany.SARGENT;
            case 'P':
                return TargetCompany.PERSONA;
            case 'C':
                return TargetCompany.CORBINRUSSWIN;
            default:
                return TargetCompany.TYCO;
        }
    }

    /**
     * The radio letters of {@link RadioModule}: 'A' is wired (POE), 'G' and 'H' are 802.11b/g
     * radios.
     */
    private static Network parseNetwork(char nid) {
        // An unlisted or lower-case letter gives UNKNOWN rather than an error, which leaves the
        // network as parseSerial first set it.
        switch (nid) {
            case 'A':
                return Network.ETHERNET;
            case 'G':
            case 'H':
                return Network.DPAC_BG;
            default:
                return Network.UNKNOWN;
        }
    }
}
