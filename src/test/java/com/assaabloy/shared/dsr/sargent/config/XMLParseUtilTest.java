/*
 * Checks XMLParseUtil's conversion of XML nodes into lock commands. A configitem element becomes a
 * set-config command whose data bytes are compared as hex, while parseSystemConfigCommand rejects
 * nodes it does not accept.
 */
package com.assaabloy.shared.dsr.sargent.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class XMLParseUtilTest {

    @Test
    void configItemValueIsTheSetCommandsBytesAndOtherNodesAreRefused() throws Exception {
        // The space after the element is kept as a text node, so getLastChild returns that text
        // node and not the configitem.
        Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
            "<X><configitem name=\"CONFIGITEM_AUDIBLE_ALARM_TIMEOUT\" value=\"2C01\"/> </X>"
                .getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        // length 4, item 237, value 300 low byte first
        assertEquals("04ED2C01", HexStringUtils.toHex(XMLParseUtil.parseConfigCommand(element.getFirstChild()).getData()));
        // A configitem element is not accepted as a system-config parameter, and neither is the
        // whitespace text node on the next line.
        assertThrows(IllegalArgumentException.class, () -> XMLParseUtil.parseSystemConfigCommand(element.getFirstChild()));
        assertThrows(IllegalArgumentException.class, () -> XMLParseUtil.parseSystemConfigCommand(element.getLastChild()));
    }
}
