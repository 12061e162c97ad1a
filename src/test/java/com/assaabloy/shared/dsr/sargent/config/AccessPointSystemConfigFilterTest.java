/*
 * Checks AccessPointSystemConfigFilter against a door's set of system-config items and against a
 * SYSTEMCONFIG XML command. For firmware the filter does not accept, whether an older cx version
 * or an unreadable one, it reports the item names: the stored values stay as they are, while the
 * XML parameters are removed. For accepted firmware it reports nothing and caps oversized values
 * instead.
 */
package com.assaabloy.shared.dsr.sargent.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.config.AccessPointSystemConfig;
import com.assaabloy.shared.dsr.model.internal.config.SystemConfig;
import com.assaabloy.shared.dsr.sargent.config.DoorConfigFilterChain.FilterParamters;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class AccessPointSystemConfigFilterTest {

    /**
     * The two differ only in the number after cx_v, 1836 against 1837, which is the system-config
     * threshold FIRMWARE applies.
     */
    private static final String OLD = "3_0p04_cx_v1836";
    private static final String NEW = "3_0p04_cx_v1837";

    private final AccessPointSystemConfigFilter filter = new AccessPointSystemConfigFilter();
    /**
     * Declared before relock and beeps because their initializers call config, which adds to this
     * door's set. Field initializers run in order, and JUnit builds a fresh instance per test, so
     * the set never carries over between tests.
     */
    private final Door door = new Door("IT901S1234SH2AAA");
    private final AccessPointSystemConfig relock = config(3, "RELOCK_TIME", "300");
    private final AccessPointSystemConfig beeps = config(7, "BEEPS", "10");

    private AccessPointSystemConfig config(int code, String name, String value) {
        // Value 300 is above 255 and value 10 is below it, which lets the tests tell a capped item
        // from an untouched one.
        AccessPointSystemConfig config = new AccessPointSystemConfig(code, new SystemConfig(name), value, "255");
        door.getDoorSystemConfig().add(config);
        return config;
    }

    private Map<FilterParamters, Object> map(String firmware) {
        // Map.of refuses null values, so a null firmware cannot be passed through this helper.
        return Map.of(FilterParamters.DEVICE_FIRMWARE_VERSION, firmware, FilterParamters.DOOR, door);
    }

    private static Element xml(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    @Test
    void itemSetIsFilteredForOldOrUnreadableFirmwareAndCappedForNewer() {
        // The unreadable version string is handled like the old one rather than raising an error,
        // although FIRMWARE's own threshold check throws on it.
        for (String firmware : new String[] { OLD, "3_0p04_cx_vABCD" }) {
            assertEquals(List.of("RELOCK_TIME", "BEEPS"), filter.doFilter(door.getDoorSystemConfig(), map(firmware)));
            // Filtering for old firmware leaves the stored value as it was.
            assertEquals("300", relock.getSystemConfigValue());
        }
        // Runs after the old-firmware checks because it changes relock's value in place.
        assertTrue(filter.doFilter(door.getDoorSystemConfig(), map(NEW)).isEmpty());
        // 300 is capped to 255, while 10 stays as it is.
        assertEquals("255", relock.getSystemConfigValue());
        assertEquals("10", beeps.getSystemConfigValue());
    }

    @Test
    void systemConfigElementIsEmptiedForOldFirmwareAndCappedForNewer() throws Exception {
        String command = "<SYSTEMCONFIG><parameter code=\"3\" value=\"300\"/><parameter code=\"7\" value=\"10\"/></SYSTEMCONFIG>";
        Element element = xml(command);
        assertEquals(List.of("RELOCK_TIME", "BEEPS"), filter.doFilter(element, "SYSTEMCONFIG", map(OLD)));
        // For old firmware every parameter child is removed, and their names are returned.
        assertEquals(0, element.getChildNodes().getLength());

        element = xml(command);
        assertTrue(filter.doFilter(element, "SYSTEMCONFIG", map(NEW)).isEmpty());
        // The command has no whitespace between tags, so both children are elements and the casts
        // below hold.
        assertEquals(2, element.getChildNodes().getLength());
        Element first = (Element) element.getFirstChild();
        assertEquals("3", first.getAttribute("code"));
        assertEquals("255", first.getAttribute("value"));
        assertEquals("10", ((Element) element.getLastChild()).getAttribute("value"));

        element = xml(command);
        // Same old firmware, but with a different command name the filter leaves the element
        // untouched and reports nothing.
        assertTrue(filter.doFilter(element, "SETCONFIGPARAM", map(OLD)).isEmpty());
        assertEquals(2, element.getChildNodes().getLength());
    }
}
