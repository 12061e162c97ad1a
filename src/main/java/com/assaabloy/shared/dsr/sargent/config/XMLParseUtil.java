/*
 * Static helpers between DOM nodes and configuration commands. A system config parameter
 * round-trips as a code and value string pair. A config item becomes a CommandSetConfig: the
 * method builds the byte layout ConfigParameterValue.unmarshallList reads and lets it decode the
 * value. asElement and attribute check the element name and attribute presence first, so a wrong
 * element or a missing attribute ends in an IllegalArgumentException that names the element.
 */
package com.assaabloy.shared.dsr.sargent.config;

import com.assaabloy.shared.dsr.sargent.r3.command.CommandSetConfig;
import com.assaabloy.shared.dsr.sargent.r3.generated.ConfigItem;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.ConfigParameterValue;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;
import com.assaabloy.stg.commons.collections.Pair;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes the XML forms of configuration command parameters.
 * <ul>
 * <li>A system config parameter, a child of a SYSTEMCONFIG element:
 * {@code <parameter code="12" value="300"/>}, the code naming the door's system config and the
 * value an integer. The filters read every child of that element, so it holds these elements
 * only (no text between them).</li>
 * <li>A config item, a child of a SETCONFIGPARAM element:
 * {@code <configitem name="CONFIGITEM_AUDIBLE_ALARMS" value="01"/>}, the name a lock protocol
 * {@link ConfigItem} constant and the value the bytes a set-config command carries for it, in
 * hex, low byte first; the kind of value follows from them as it does for the lock's replies.</li>
 * </ul>
 */
public final class XMLParseUtil {

    private static final String SYSTEM_CONFIG_PARAMETER = "parameter";
    private static final String CONFIG_ITEM = "configitem";
    private static final String CODE = "code";
    private static final String NAME = "name";
    private static final String VALUE = "value";

    private XMLParseUtil() {
    }

    /**
     * @return the parameter's code (left) and value (right)
     * @throws IllegalArgumentException if the node is not a system config parameter
     */
    public static Pair<String, String> parseSystemConfigCommand(Node node) {
        Element parameter = asElement(node, SYSTEM_CONFIG_PARAMETER);
        return new Pair<String, String>(attribute(parameter, CODE), attribute(parameter, VALUE));
    }

    /**
     * @return a new system config parameter of the document, in the form
     *         {@link #parseSystemConfigCommand(Node)} reads
     */
    public static Element createSystemConfigCommandParameter(Document document, String code, String value) {
        // The code and value are written as given, without any check, and parseSystemConfigCommand
        // returns them unchanged.
        Element parameter = document.createElement(SYSTEM_CONFIG_PARAMETER);
        parameter.setAttribute(CODE, code);
        parameter.setAttribute(VALUE, value);
        return parameter;
    }

    /**
     * @return a set-config command carrying the config item's value
     * @throws IllegalArgumentException if the node is not a config item, names no config item or
     *                                  holds no valid hex value
     */
    public static CommandSetConfig parseConfigCommand(Node node) {
        Element configItem = asElement(node, CONFIG_ITEM);
        // valueOf throws IllegalArgumentException for a name that is no ConfigItem constant, which
        // gives the exception the javadoc promises.
        ConfigItem item = ConfigItem.valueOf(attribute(configItem, NAME));
        byte[] value = HexStringUtils.toByteArray(attribute(configItem, VALUE));
        // Two header bytes come before the value: the total length, then the item's code. Example:
        // value "01" gives the 3 bytes {3, ordinal, 0x01}.
        byte[] bytes = new byte[value.length + 2];
        bytes[0] = (byte) bytes.length;
        // The item is encoded by its enum ordinal, so reordering ConfigItem's constants would
        // change the byte that is sent.
        bytes[1] = (byte) item.ordinal();
        System.arraycopy(value, 0, bytes, 2, value.length);
        // The array holds one entry in the layout unmarshallList takes, and every entry it returns
        // goes into the single command.
        List<ConfigParameterValue> values = ConfigParameterValue.unmarshallList(bytes);
        return new CommandSetConfig(values.toArray(new ConfigParameterValue[0]));
    }

    private static Element asElement(Node node, String name) {
        // instanceof is false for null, so a null node gets the same exception as a wrong one. The
        // name must match exactly, including case.
        if (!(node instanceof Element) || !name.equals(node.getNodeName())) {
            throw new IllegalArgumentException("Not a " + name + " element: " + node);
        }
        return (Element) node;
    }

    private static String attribute(Element element, String name) {
        // getAttribute gives an empty string for a missing attribute, so the presence check is
        // what tells missing apart from empty.
        if (!element.hasAttribute(name)) {
            throw new IllegalArgumentException(element.getNodeName() + " without " + name);
        }
        return element.getAttribute(name);
    }
}
