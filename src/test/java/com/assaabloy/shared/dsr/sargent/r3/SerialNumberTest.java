/*
 * Checks SerialNumber and SerialNumberParser on the serial shapes used here. One is a 16-character
 * serial whose groups give company, network, reader, power and lock body; the other shapes are
 * only validated. parseSerial returns an object even for garbage or null and fills UNKNOWN or null
 * fields, while calling isValid on a SerialNumber built from null throws.
 */
package com.assaabloy.shared.dsr.sargent.r3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.assaabloy.shared.dsr.model.internal.DoorType;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumber.Network;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumber.Power;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumber.Reader;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumber.TargetCompany;

import org.junit.jupiter.api.Test;

class SerialNumberTest {

    @Test
    void parsesEachGroupOfAFullSerial() {
        SerialNumber serial = SerialNumberParser.parseSerial("IT901S1234CH2AEF");
        assertTrue(serial.isValid());
        assertEquals(TargetCompany.CORBINRUSSWIN, serial.getTargetCompany());
        assertEquals(Network.DPAC_BG, serial.getNetwork());
        // The reader type is two characters, here 2A, the thirteenth and fourteenth of the serial.
        assertEquals("2A", serial.getReader().getType());
        assertEquals(Power.POE_BATT_BACKUP, serial.getPower());
        assertEquals(LockBody.SARGENT_8877_EXIT_RIM_CYLINDER, serial.getLockBody());
        assertEquals(DoorType.EXIT_DEVICE, serial.getDoorType());
        // A serial with another prefix still parses, here to battery power.
        assertEquals(Power.BATTERIES, SerialNumberParser.parseSerial("KC009B0001TA10AA").getPower());
    }

    @Test
    void otherFormatsAndInvalidSerials() {
        assertTrue(new SerialNumber("123-456-789").isValid());
        assertEquals(TargetCompany.MEDECO, SerialNumberParser.parseSerial("123-456-789").getTargetCompany());
        assertTrue(new SerialNumber("NTX123-123456789").isValid());
        // Differs from the valid serials only by the G in sixth place; the next one differs only
        // by its XX prefix.
        assertFalse(new SerialNumber("IT901G1234SH2AAA").isValid());
        assertFalse(new SerialNumber("XX901S1234SH2AAA").isValid());
        // Here null throws, whereas parseSerial(null) below returns an object.
        assertThrows(NullPointerException.class, () -> new SerialNumber(null).isValid());
        SerialNumber invalid = SerialNumberParser.parseSerial("garbage");
        assertEquals(Power.UNKNOWN, invalid.getPower());
        // Power falls back to UNKNOWN but the lock body is null, so each field needs its own
        // check.
        assertNull(invalid.getLockBody());
        assertEquals(Power.UNKNOWN, SerialNumberParser.parseSerial(null).getPower());
    }

    @Test
    void firmwareManufacturerAndModes() {
        SerialNumber pxBoard = new SerialNumber("IT9A1S1234SH2AAA");
        // Differs from pxBoard only in its sixth character, B instead of S, which changes how cx
        // firmware is attributed.
        SerialNumber oldBoard = new SerialNumber("IT9A1B1234SH2AAA");
        // On pxBoard a string with SX is SARGENT even though it also contains cx, while a cx_v
        // string is PERSONA. On oldBoard a cx_v string is SARGENT and only px_1 gives PERSONA, and
        // null gives null.
        assertEquals(TargetCompany.SARGENT, pxBoard.firmwareManufacturer("3_0n18_SX_cx"));
        assertEquals(TargetCompany.PERSONA, pxBoard.firmwareManufacturer("3_0p06_cx_v2887"));
        assertEquals(TargetCompany.SARGENT, oldBoard.firmwareManufacturer("3_0p06_cx_v2887"));
        assertEquals(TargetCompany.PERSONA, oldBoard.firmwareManufacturer("px_1"));
        assertNull(oldBoard.firmwareManufacturer(null));
        // An A in third place instead of 9 turns on enhanced mode.
        assertTrue(new SerialNumber("ITA01S1234SH2AAA").isEnhancedMode());
        assertFalse(pxBoard.isEnhancedMode());
    }

    @Test
    void readerTypeIsValidWhenNonZeroHex() {
        // Valid means exactly two hex digits other than 00, and a null type is already refused by
        // the constructor.
        assertTrue(new Reader("1A").isValid());
        assertFalse(new Reader("00").isValid());
        assertFalse(new Reader("ZZ").isValid());
        assertFalse(new Reader("123").isValid());
        assertThrows(IllegalArgumentException.class, () -> new Reader(null));
    }
}
