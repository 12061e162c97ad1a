/*
 * Checks lookups from lock data to hardware enums: LockBody by its code letter or its label, and
 * RadioModule and GainspanModule by the twelfth character of the serial number. Unknown or null
 * input maps to an UNKNOWN constant or to false rather than throwing.
 */
package com.assaabloy.shared.dsr.sargent.r3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.assaabloy.dsr.RadioUtils.GainspanModule;

import org.junit.jupiter.api.Test;

class LockHardwareTest {

    @Test
    void lockBodiesByCodeOrLabel() {
        assertEquals(LockBody.SARGENT_82276_MORTISE_DB, LockBody.getLockBodyFromLabelOrCode("B"));
        // Code "B" and this label both resolve to the same constant.
        assertEquals(LockBody.SARGENT_82276_MORTISE_DB,
                LockBody.getLockBodyFromLabelOrCode("Sargent 82277 Mortise w/DB only"));
        assertEquals(LockBody.UNKNOWN, LockBody.getLockBodyFromLabelOrCode("U"));
        assertEquals(LockBody.UNKNOWN, LockBody.getLockBodyFromLabelOrCode(null));
        assertTrue(LockBody.CORBINRUSSWIN_ML20735_ML20835_MORTISE_DB.hasDeadBoltSwitch());
        assertFalse(LockBody.SARGENT_82276_MORTISE.hasDeadBoltSwitch());
        assertTrue(LockBody.CORBINRUSSWIN_9M733_9M833_EXIT_MORTISE.isExitDevice());
        assertFalse(LockBody.SARGENT_79XX_MORTISE_INCEPTA.isExitDevice());
        // labels() yields one entry per constant, so a constant added without a label breaks this
        // check.
        assertEquals(LockBody.values().length, LockBody.labels().size());
    }

    @Test
    void radioModuleFromTheTwelfthCharacter() {
        // The twelfth character picks the module (G, H, J and A map to four modules), and a serial
        // too short to have one gives UNKNOWN.
        assertEquals(RadioModule.GAINSPAN_1500, RadioModule.getGainspanModule("IT9A1S1234SG2AAA"));
        assertEquals(RadioModule.GAINSPAN_2011, RadioModule.getGainspanModule("IT9A1S1234SH2AAA"));
        assertEquals(RadioModule.REDPINE, RadioModule.getGainspanModule("IT9A1S1234SJ2AAA"));
        assertEquals(RadioModule.POE, RadioModule.getGainspanModule("IT9A1S1234SA2AAA"));
        assertEquals(RadioModule.UNKNOWN, RadioModule.getGainspanModule("IT9A1S1234S"));
        // Of these, only G counts as a Gainspan module; J does not, and null gives false.
        assertTrue(GainspanModule.isGainspanModule("IT9A1S1234SG2AAA"));
        assertFalse(GainspanModule.isGainspanModule("IT9A1S1234SJ2AAA"));
        assertFalse(GainspanModule.isGainspanModule(null));
    }
}
