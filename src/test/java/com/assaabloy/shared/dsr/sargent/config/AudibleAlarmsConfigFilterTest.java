/*
 * Checks that AudibleAlarmsConfigFilter takes the three audible-alarm items out only when the
 * serial number's power character is 'A', the battery case named in the tests. It does this both
 * on a set of config items and on a SETCONFIGPARAM XML command. For 'B' and 'C' nothing is
 * removed, and a parameter map with no serial number is refused with IllegalArgumentException.
 */
package com.assaabloy.shared.dsr.sargent.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.assaabloy.shared.dsr.model.internal.config.AccessPointConfigItem;
import com.assaabloy.shared.dsr.model.internal.config.ConfigItemDefinition;
import com.assaabloy.shared.dsr.sargent.config.DoorConfigFilterChain.FilterParamters;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class AudibleAlarmsConfigFilterTest {

    /**
     * The filter must return the names in this order.
     */
    private static final List<String> AUDIBLE = List.of("CONFIGITEM_IDLE_STATE_LED", "CONFIGITEM_AUDIBLE_ALARMS",
        "CONFIGITEM_AUDIBLE_ALARM_TIMEOUT");
    /**
     * LOCAL_LED sits between the audible items so the test shows that only the named ones go. No
     * whitespace between tags keeps the child count equal to the element count.
     */
    private static final String COMMAND = "<SETCONFIGPARAM>"
        + "<configitem name=\"CONFIGITEM_IDLE_STATE_LED\" value=\"01\"/>"
        + "<configitem name=\"CONFIGITEM_LOCAL_LED\" value=\"01\"/>"
        + "<configitem name=\"CONFIGITEM_AUDIBLE_ALARMS\" value=\"00\"/>"
        + "<configitem name=\"CONFIGITEM_AUDIBLE_ALARM_TIMEOUT\" value=\"2C01\"/>"
        + "</SETCONFIGPARAM>";

    private final AudibleAlarmsConfigFilter filter = new AudibleAlarmsConfigFilter();

    /**
     * The prefix is 14 characters, so power becomes the fifteenth character; everything else stays
     * fixed.
     */
    private static Map<FilterParamters, Object> serial(char power) {
        return Map.of(FilterParamters.DEVICE_SERIAL_NUMBER, "IT901S1234SH2A" + power + "A");
    }

    private static Element xml() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(COMMAND.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    @Test
    void audibleItemsAreFilteredForBatteryLocksOnly() {
        // LinkedHashSet keeps insertion order, so the returned names can be compared with AUDIBLE
        // as a list.
        Set<AccessPointConfigItem> items = new LinkedHashSet<>();
        for (String name : List.of(AUDIBLE.get(0), "CONFIGITEM_LOCAL_LED", AUDIBLE.get(1), AUDIBLE.get(2))) {
            items.add(new AccessPointConfigItem(new ConfigItemDefinition(name)));
        }
        assertEquals(AUDIBLE, filter.doFilter(items, serial('A')));
        assertTrue(filter.doFilter(items, serial('B')).isEmpty());
        assertTrue(filter.doFilter(items, serial('C')).isEmpty());
        // Without DEVICE_SERIAL_NUMBER the filter cannot decide, so it throws instead of returning
        // a result.
        assertThrows(IllegalArgumentException.class, () -> filter.doFilter(items, Map.of()));
    }

    @Test
    void audibleConfigItemsAreRemovedFromTheCommandForBatteryLocksOnly() throws Exception {
        Element element = xml();
        assertEquals(AUDIBLE, filter.doFilter(element, "SETCONFIGPARAM", serial('A')));
        // Three of the four children are removed, leaving only the LED item.
        assertEquals(1, element.getChildNodes().getLength());
        assertEquals("CONFIGITEM_LOCAL_LED", ((Element) element.getFirstChild()).getAttribute("name"));

        for (char power : new char[] { 'B', 'C' }) {
            // Parsed afresh each time because a filter call can change the element in place.
            element = xml();
            assertTrue(filter.doFilter(element, "SETCONFIGPARAM", serial(power)).isEmpty());
            assertEquals(4, element.getChildNodes().getLength());
        }
        // A separate effectively final local, since the lambda below cannot capture the reassigned
        // element.
        Element command = xml();
        assertThrows(IllegalArgumentException.class, () -> filter.doFilter(command, "SETCONFIGPARAM", Map.of()));
    }
}
