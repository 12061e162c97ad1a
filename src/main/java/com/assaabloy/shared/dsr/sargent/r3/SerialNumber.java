/*
 * Holds one lock serial number string and checks it against three formats: a sixteen-character
 * composite pattern built from per-field regexes, a dashed cylinder number, and an offline-lock
 * code. The string is final, but the decoded parts (company, network, reader, power, door type,
 * lock body) are mutable fields that callers fill through setters; nothing here parses them from
 * the string. The match methods need a non-null serial, because the constructor does not check for
 * null.
 */
package com.assaabloy.shared.dsr.sargent.r3;

import com.assaabloy.shared.dsr.model.internal.DoorType;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.Assert;

public class SerialNumber {

    private static final Logger LOGGER = LogManager.getLogger(SerialNumber.class);

    /**
     * Each REGEX_FOR_ constant from here through lock type is one field of the composite pattern,
     * in string order; the enhanced-mode, cylinder and offline-lock patterns are used on their
     * own.
     */
    private static final String REGEX_FOR_MANUFACTURER = "IT|KC|DI|PC";
    /**
     * One character from 0-9 or A-J followed by any two digits, so three characters, at indices 2
     * to 4.
     */
    private static final String REGEX_FOR_MANUFACTURER_YEAR_WEEK = "[0-9A-J](((0[0-9]))|([1-9][0-9]))";
    /**
     * Java class intersection: any uppercase letter except G and V; this single character sits at
     * index 5, which is the position firmwareManufacturer reads.
     */
    private static final String REGEX_FOR_BOARD_IDENTIFIER = "[A-Z&&[^GV]]";
    private static final String REGEX_FOR_SERIAL_WITHIN = "[0-9]{4}";
    private static final String REGEX_FOR_TARGET_COMPANY = "S|P|C|T";
    private static final String REGEX_FOR_NID = "[A-H]";
    private static final String REGEX_FOR_READERS = "[0-9a-fA-F]{2}";
    private static final String REGEX_FOR_POWER_SUPPLY = "[A-E]";
    private static final String REGEX_FOR_LOCK_TYPE = "[A-Z&&[^UVW]]";
    private static final String REGEX_FOR_ENHANCED_MODE = "^[A-Ja-j]{1,1}$";
    private static final String REGEX_FOR_XT_CYLINDER = "[0-9]{3}-[0-9]{3}-[0-9]{3}";
    /**
     * A three-letter prefix from the listed sets, three digits, a dash and nine digits, e.g.
     * NTX001-000000001.
     */
    private static final String REGEX_FOR_MSF_OFFLINE_LOCK = "([N,M]T[X,B,N]|YR[D,L])[0-9]{3}-[0-9]{9}";

    /**
     * Anchored concatenation of the nine fields, each in its own capture group, giving
     * 2+3+1+4+1+1+2+1+1 = 16 characters; IT123A0001SA01AB matches as IT, 123, A, 0001, S, A, 01,
     * A, B.
     */
    private static final String SERIAL_NUMBER_REGEX = "^("
            + REGEX_FOR_MANUFACTURER
            + ")("
            + REGEX_FOR_MANUFACTURER_YEAR_WEEK
            + ")("
            + REGEX_FOR_BOARD_IDENTIFIER
            + ")"
            + "("
            + REGEX_FOR_SERIAL_WITHIN
            + ")("
            + REGEX_FOR_TARGET_COMPANY
            + ")("
            + REGEX_FOR_NID
            + ")("
            + REGEX_FOR_READERS
            + ")("
            + REGEX_FOR_POWER_SUPPLY
            + ")("
            + REGEX_FOR_LOCK_TYPE
            + ")$";

    private static final Pattern COMPILED_PATTERN = Pattern.compile(SERIAL_NUMBER_REGEX);

    /**
     * Index of the board identifier in the composite layout, after two manufacturer characters and
     * three year-week characters.
     */
    private static final int LOCK_BOARD_IDENTIFIER_POS = 5;

    private static final char LOCK_PX_BOARD_IDENTIFIER = 'S';

    private static final char LOCK_PX_CONTROLLER_PFM_BOARD_IDENTIFIER = 'E';

    private final String serialNumber;

    private TargetCompany targetCompany;

    private Network network;

    private Reader reader;

    private Power power;

    private DoorType doorType;

    private LockBody lockBody;

    /**
     * Creates the serial number; use {@link #isValid()} to check whether it matches a known format.
     *
     * @param serialNumber the serial number
     */
    public SerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * @return the serial number
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    public TargetCompany getTargetCompany() {
        return targetCompany;
    }

    public Network getNetwork() {
        return network;
    }

    public Reader getReader() {
        return reader;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public void setReader(Reader reader) {
        this.reader = reader;
    }

    public void setTargetCompany(TargetCompany targetCompany) {
        this.targetCompany = targetCompany;
    }

    public Power getPower() {
        return power;
    }

    public void setPower(Power power) {
        this.power = power;
    }

    public DoorType getDoorType() {
        return doorType;
    }

    public void setDoorType(DoorType doorType) {
        this.doorType = doorType;
    }

    /**
     * Check if the serial number matches the serial number pattern, or is a Medeco cylinder or an MSF offline lock
     *
     * @return true = serial number is valid, false = serial number is not valid
     */
    public boolean isValid() {
        // Short-circuits: the composite pattern is tried first, then the cylinder form, then the
        // offline-lock form; a null serial throws NullPointerException from the matcher.
        return COMPILED_PATTERN.matcher(serialNumber).matches() || isMedecoCylinder() || isMsfOfflineLock();
    }

    public boolean isMedecoCylinder() {
        return serialNumber.matches(REGEX_FOR_XT_CYLINDER);
    }

    public boolean isMsfOfflineLock() {
        return serialNumber.matches(REGEX_FOR_MSF_OFFLINE_LOCK);
    }

    public boolean isEnhancedMode() {
        // Looks only at index 2, the first year-week character: ITB23... gives true, IT123...
        // gives false. A serial shorter than three characters throws here.
        return Pattern.compile(REGEX_FOR_ENHANCED_MODE).matcher(serialNumber.substring(2, 3)).matches();
    }

    public enum TargetCompany {
        PERSONA, SARGENT, CORBINRUSSWIN, TYCO, UNKNOWN, MEDECO
    }

    public enum Network {
        DPAC_B, ETHERNET, DPAC_BG, ZIGBEE, GPRS, UNKNOWN
    }

    public enum Power {
        BATTERIES, EXTERNAL_POWER, POE, EXTERNAL_POWER_BATT_BACKUP, POE_BATT_BACKUP, UNKNOWN
    }

    public enum FirmwareVersionType {
        LEGACY, CURRENT, UNKNOWN
    }

    public enum BoardManufacturer {
        ITS, KIMCHUK, DI, PC, FL
    }

    public static class Reader {

        private String type;

        // valid when the type is a non-zero hex value of at most two characters
        private boolean valid;

        public Reader(String type) {
            // Spring Assert throws IllegalArgumentException for a null type.
            Assert.notNull(type);

            this.type = type;
            // A value longer than two characters leaves valid false without being parsed.
            if (type.length() > 2) {
                return;
            }
            try {
                // Parsed as hex: "1F" gives 31 and is valid, "00" gives 0 and is not, and "ZZ"
                // throws and stays invalid.
                if (Integer.parseInt(type, 16) != 0) {
                    valid = true;
                }
            } catch (NumberFormatException e) {
                // not a hex value, stays invalid
            }

        }

        public String getType() {
            return type;
        }

        public boolean isValid() {
            return valid;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    @Override
    public String toString() {
        // Reflection lists every field, with unset ones shown as null, one per line.
        return ToStringBuilder.reflectionToString(
                this, ToStringStyle.MULTI_LINE_STYLE);
    }

    public void setLockBody(LockBody lockBody) {
        this.lockBody = lockBody;
    }

    public LockBody getLockBody() {
        return lockBody;
    }

    /**
     * Check what type of firmware version the lock has.
     */
    public TargetCompany firmwareManufacturer(String firmwareVersion) {
        TargetCompany result;
        if (firmwareVersion != null) {
            // The sx test comes first, so a version containing both sx and cx gives SARGENT; both
            // tests ignore case.
            if (StringUtils.containsIgnoreCase(firmwareVersion, "sx")) {
                result = TargetCompany.SARGENT;
            } else if (StringUtils.containsIgnoreCase(firmwareVersion, "cx")) {
                // if px, need to check serial number (S = HIPX, E = CPFM)
                char lockBoardCharacter = getSerialNumber().charAt(LOCK_BOARD_IDENTIFIER_POS);
                // The character just read must exist, so a serial shorter than six characters
                // throws StringIndexOutOfBoundsException before this test.
                if (LOCK_PX_BOARD_IDENTIFIER == lockBoardCharacter || LOCK_PX_CONTROLLER_PFM_BOARD_IDENTIFIER == lockBoardCharacter) { // new px board
                    result = TargetCompany.PERSONA;
                } else { // old px board
                    result = TargetCompany.SARGENT;
                }
            } else { // unknown
                // Any non-null version with neither marker, including an empty string, falls back
                // to PERSONA.
                result = TargetCompany.PERSONA;
            }
        } else {
            // A null version yields null rather than a company, so callers must handle null.
            result = null;
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Could not read which type of firmware that are inside the lock: " + getSerialNumber());
            }
        }
        return result;
    }

}
