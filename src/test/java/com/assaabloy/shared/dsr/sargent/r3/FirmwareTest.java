/*
 * Checks FIRMWARE's rules on firmware strings. A cx string carries a branch after 3_0, such as
 * p06, and a version after cx_v. Most feature checks compare that version with a threshold, and
 * some also require a branch. Strings of the form 3_0nNN_sx are judged by their n code where a
 * check knows one. Some checks also read the lock serial number, and the upgrade and downgrade
 * checks take two firmware strings.
 */
package com.assaabloy.shared.dsr.sargent.r3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.assaabloy.shared.dsr.exception.FirmwareException;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumber.FirmwareVersionType;

import org.junit.jupiter.api.Test;

class FirmwareTest {

    @Test
    void featureThresholdsCompareTheNumberAfterCxV() throws FirmwareException {
        // 1837 passes and 1836 fails, so the system-config threshold lies exactly between them.
        assertTrue(FIRMWARE.isValidFirmwareForSystemConfig("3_0p04_cx_v1837"));
        assertFalse(FIRMWARE.isValidFirmwareForSystemConfig("3_0p04_cx_v1836"));
        // A string without a cx_v number and null both count as unsupported, but a non-numeric
        // value after cx_v throws FirmwareException.
        assertFalse(FIRMWARE.isValidFirmwareForSystemConfig("3_0n18_sx"));
        assertFalse(FIRMWARE.isValidFirmwareForSystemConfig(null));
        assertThrows(FirmwareException.class, () -> FIRMWARE.isValidFirmwareForSystemConfig("3_0p04_cx_vABCD"));
        assertTrue(FIRMWARE.isValidForV2Logs("3_0p04_cx_v1943"));
        assertEquals(2887, FIRMWARE.getFirmwareVersion("3_0p06_cx_v2887"));
        assertEquals("p06", FIRMWARE.getFirmwareBranch("3_0p06_cx_v2887"));
        // The cx branch is the number in p06, that is 6; -1 marks a string with no cx branch.
        assertEquals(6, FIRMWARE.getCxFirmwareBranch("3_0p06_cx_v2887"));
        assertEquals(-1, FIRMWARE.getCxFirmwareBranch("3_0n18_sx"));
        // Upper-case CX still counts as CURRENT, so the match ignores case; null is LEGACY.
        assertEquals(FirmwareVersionType.CURRENT, FIRMWARE.findFirmwareVersionType("3_0p06_CX_v2887"));
        assertEquals(FirmwareVersionType.LEGACY, FIRMWARE.findFirmwareVersionType(null));
    }

    @Test
    void branchAndLegacyCodesCountWhereTheConstantHasThem() throws FirmwareException {
        // p06 v2746 passes while p05 v2800 fails despite its higher number, so the branch is
        // checked as well as the version.
        assertTrue(FIRMWARE.isValidFirmwareForNewDoorAlarm("3_0p06_cx_v2746"));
        assertFalse(FIRMWARE.isValidFirmwareForNewDoorAlarm("3_0p05_cx_v2800"));
        // Among n codes, n20 passes and n17 fails.
        assertTrue(FIRMWARE.isValidFirmwareForNewDoorAlarm("3_0n20_sx"));
        assertFalse(FIRMWARE.isValidFirmwareForNewDoorAlarm("3_0n17_sx"));
        // n20, accepted for the new door alarm, is still refused for an activation date in the
        // past.
        assertFalse(FIRMWARE.isValidFirmwareForActivateOnInPast("3_0n20_sx"));
        assertTrue(FIRMWARE.isValidFirmwareForPiv("3_0p06_cx_v2752"));
        assertFalse(FIRMWARE.isValidFirmwareForPiv("3_0p05_cx_v2900"));
        // n18 sx fails while cx v2751 passes.
        assertFalse(FIRMWARE.isFirmwareApplicableForGs1500("3_0n18_sx"));
        assertTrue(FIRMWARE.isFirmwareApplicableForGs1500("3_0p04_cx_v2751"));
    }

    @Test
    void readerAndRadioRulesReadTheSerialNumber() throws FirmwareException {
        // The same firmware gives true for set PDT with one serial and false for get PDT with
        // another, so the result depends on the serial as well.
        assertTrue(FIRMWARE.isFirmwareApplicableForSetPDT("3_0p04_cx_v1943", "IT9A1S1234SG2AAA"));
        assertFalse(FIRMWARE.isFirmwareApplicableForGetPDT("3_0p04_cx_v1943", "IT9A1S1234SG1FAA"));
        // A null serial is accepted here.
        assertTrue(FIRMWARE.isFirmwareApplicableForOnOffActivityIndicator("3_0p04_cx_v2198", null));
        // The twelfth serial character selects the radio: H and J pass at v1884, A fails, and G
        // fails at v1883.
        assertTrue(FIRMWARE.isRadioFirmwareVersionApplicableForLock("IT9A1S1234SH2AAA", "3_0p04_cx_v1884"));
        assertTrue(FIRMWARE.isRadioFirmwareVersionApplicableForLock("IT9A1S1234SJ2AAA", "3_0p04_cx_v1884"));
        assertFalse(FIRMWARE.isRadioFirmwareVersionApplicableForLock("IT9A1S1234SA2AAA", "3_0p04_cx_v1884"));
        assertFalse(FIRMWARE.isRadioFirmwareVersionApplicableForLock("IT9A1S1234SG2AAA", "3_0p04_cx_v1883"));
    }

    @Test
    void upgradeAndDowngradeRules() {
        // X7B passes while plain X7 fails, and a cx string fails.
        assertTrue(FIRMWARE.isFirmwareApplicableForDpacFwUpgrade("3_0nX8_sx"));
        assertTrue(FIRMWARE.isFirmwareApplicableForDpacFwUpgrade("3_0nX7B_sx"));
        assertFalse(FIRMWARE.isFirmwareApplicableForDpacFwUpgrade("3_0nX7_sx"));
        assertFalse(FIRMWARE.isFirmwareApplicableForDpacFwUpgrade("3_0p06_cx_v2887"));
        // With p06 v2887 as the second argument, p05 v2760 is accepted but v2750 is not, and p04
        // fails even at v2900; the n-code pair n18, n20 is accepted.
        assertTrue(FIRMWARE.isDowngradeApplicable("3_0p05_cx_v2760", "3_0p06_cx_v2887"));
        assertFalse(FIRMWARE.isDowngradeApplicable("3_0p05_cx_v2750", "3_0p06_cx_v2887"));
        assertFalse(FIRMWARE.isDowngradeApplicable("3_0p04_cx_v2900", "3_0p06_cx_v2887"));
        assertTrue(FIRMWARE.isDowngradeApplicable("3_0n18_sx", "3_0n20_sx"));
        // The import-utility variant refuses p05 v2900 with the same second argument.
        assertFalse(FIRMWARE.isDowngradeApplicableForImportUtility("3_0p05_cx_v2900", "3_0p06_cx_v2887"));
        // Required for p04 v1943 but not for p05 v2760, each paired with p06 v2887.
        assertTrue(FIRMWARE.isFwUpgradeToAlicornRequired("3_0p04_cx_v1943", "3_0p06_cx_v2887"));
        assertFalse(FIRMWARE.isFwUpgradeToAlicornRequired("3_0p05_cx_v2760", "3_0p06_cx_v2887"));
    }

    @Test
    void se32LevelsCarryTheBranchAndVersionOfTheirName() {
        for (LockFirmwareForSE32 level : LockFirmwareForSE32.values()) {
            // Drops the first three characters of each constant name. The rest must read as a cx
            // firmware string whose branch, trailing version and type match the constant's
            // getters.
            String name = level.name().substring(3);
            assertEquals(FIRMWARE.getCxFirmwareBranch(name), level.getFirmwareBranch());
            assertTrue(name.endsWith("_v" + level.getFirmwareVersion()), name);
            assertEquals(FirmwareVersionType.CURRENT, FIRMWARE.findFirmwareVersionType(level.getFirmwareType()));
        }
    }
}
