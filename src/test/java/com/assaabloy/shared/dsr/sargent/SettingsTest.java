/*
 * Checks three small helpers on their own: the shared communication settings and the
 * seconds-to-milliseconds conversion in their getters, which timeouts the agent properties
 * constructor can change, and what the deep copy helper returns for serializable and
 * non-serializable trees. The only shared state is the settings singleton, which one test changes
 * and then puts back.
 */
package com.assaabloy.shared.dsr.sargent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SettingsTest {

    @Test
    void communicationSettingsConvertSecondsToMilliseconds() {
        CommunicationSettings settings = CommunicationSettings.INSTANCE;
        assertEquals(10000, settings.getLockTimeout());
        assertEquals(2500, settings.getWiPortPowerOnDelay());
        assertEquals(300000, settings.getDeleteAllUsersCommandTimeOut());
        assertEquals(15, settings.getLegacyFirmwarePacketWaitTimeMilliSecs());
        assertEquals(256, settings.getCredentialsBitLengthMaxValueForMifareCards());
        // INSTANCE is one object for the whole JVM, so this setter changes it for every later
        // test. The getter multiplies by 1000, so 3 gives 3000, and the finally block writes 10
        // back.
        settings.setHIDREADER_COMMAND_TIMEOUT(3);
        try {
            assertEquals(3000, settings.getHidReaderCommandTimeOut());
        } finally {
            settings.setHIDREADER_COMMAND_TIMEOUT(10);
        }
    }

    @Test
    void agentPropertiesOverrideShortAndExtendedOnly() {
        // Of the five arguments, only the third and fourth show up, as the short and extended
        // timeouts. Very short and double extended stay at 500 and 300000 whatever is passed.
        SargentDoorAgentProperties properties = new SargentDoorAgentProperties(4000L, 2000, 700, 9000, 3L);
        assertEquals(700, properties.getIpr3ResponseTimeoutShort());
        assertEquals(9000, properties.getIpr3ResponseTimeoutExtended());
        assertEquals(500, properties.getIpr3ResponseTimeoutVeryShort());
        assertEquals(300000, properties.getIpr3ResponseTimeoutDoubleExtended());
    }

    @Test
    void deepCopyCopiesTheWholeTreeOrGivesNull() {
        List<List<String>> tree = new ArrayList<>();
        tree.add(new ArrayList<>(List.of("a", "b")));
        List<List<String>> copy = new DeepCopy<List<List<String>>>().copy(tree);
        assertEquals(tree, copy);
        // The inner list is a new object and not shared, so editing one copy's inner list leaves
        // the other as it was.
        assertNotSame(tree.get(0), copy.get(0));
        List<Object> notSerializable = new ArrayList<>();
        notSerializable.add(new Object());
        // A plain Object can't be serialized, and the copy returns null instead of throwing.
        assertNull(new DeepCopy<List<Object>>().copy(notSerializable));
    }
}
