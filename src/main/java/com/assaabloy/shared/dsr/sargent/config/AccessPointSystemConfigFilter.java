/*
 * Filters the system-config settings of a door against the device firmware, and either drops them
 * or clamps them to their maximum values. The set-based doFilter works on AccessPointSystemConfig
 * objects. The XML doFilter edits a SYSTEMCONFIG command element in place, using the door's own
 * system configs to look up each command's name and maximum value. Both read
 * DEVICE_FIRMWARE_VERSION and DOOR from the filter parameter map. Both decide support through
 * isFirmwareSupported, so a firmware lookup failure is treated as unsupported.
 */
package com.assaabloy.shared.dsr.sargent.config;

import com.assaabloy.shared.dsr.exception.FirmwareException;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.config.AccessPointSystemConfig;
import com.assaabloy.shared.dsr.sargent.config.DoorConfigFilterChain.FilterParamters;
import com.assaabloy.shared.dsr.sargent.r3.FIRMWARE;
import com.assaabloy.stg.commons.collections.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class filters System config commands for DSR Sargent jobs based on the relevant device firmware.
 * Ex : 1. when system config is not supported by the device firmware, the commands related to the system config
 * items would be filtered.
 * 2. values above the max value set for a system config item would be lowered to that max value.
 */
public class AccessPointSystemConfigFilter extends AbstractConfigFilter<AccessPointSystemConfig> {

    private static final Logger LOGGER = LogManager.getLogger(AccessPointSystemConfigFilter.class);

    /**
     * This method filters system config jobs based on the device firmware
     *
     * @return configurations that were not sent to the device.
     */
    @Override
    public List<String> doFilter(Set<AccessPointSystemConfig> configItems, Map<FilterParamters, Object> map) {

        List<String> toBeRemoved = new ArrayList<>();
        // DEVICE_FIRMWARE_VERSION must be present in the map, since toString is called on the
        // value directly.
        String firmWareVersion = map.get(FilterParamters.DEVICE_FIRMWARE_VERSION).toString();
        Door door = (Door) map.get(FilterParamters.DOOR);
        for (AccessPointSystemConfig config : configItems) {
            // The firmware check gives the same answer for every item, so either every item is
            // reported as removed or every item is only clamped.
            if (!isFirmwareSupported(firmWareVersion)) {
                LOGGER.debug("Filtering commands systemconfig for accesspoint:" + door.getId());
                toBeRemoved.add(config.getSystemConfig().getConfigName());
            } else {
                // Both strings are parsed as ints, so a non-numeric value or maximum throws
                // NumberFormatException; for example, a value of "300" with a max of "255" is
                // rewritten to "255".
                if (Integer.parseInt(config.getSystemConfigValue()) > Integer.parseInt(config.getSysConfigMaxValue())) {
                    LOGGER.debug("updating mas commands systemconfig for accesspoint:" + door.getId() + "Max value:" + config
                        .getSysConfigMaxValue() + "actual Value:" + config.getSystemConfigValue());
                    config.setSystemConfigValue(config.getSysConfigMaxValue());
                }
            }
        }
        return toBeRemoved;
    }

    /**
     * Returns false both when the firmware is rejected and when FIRMWARE throws FirmwareException,
     * which is only logged at debug level.
     */
    private boolean isFirmwareSupported(String firmware) {
        boolean result = false;
        try {
            result = FIRMWARE.isValidFirmwareForSystemConfig(firmware);
        } catch (FirmwareException e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(e.getMessage());
            }
        }
        return result;
    }

    @Override
    public List<String> doFilter(Element element, String commandName, Map<FilterParamters, Object> map) {

        List<String> tobeRemoved = new ArrayList<>();
        if ("SYSTEMCONFIG".equals(commandName)) {
            Door door = (Door) map.get(FilterParamters.DOOR);
            List<Node> removednodes = new ArrayList<>();
            // Maps each door config code, as a string, to a pair of its config name and its max
            // value, so child nodes parsed from the XML can be resolved by code.
            Map<String, Pair<String, String>> systemConfigs = new HashMap<String, Pair<String, String>>();
            for (AccessPointSystemConfig config : door.getDoorSystemConfig()) {
                systemConfigs.put(config.getCode().toString(),
                    new Pair<String, String>(config.getSystemConfig().getConfigName(), config.getSysConfigMaxValue()));
            }
            String firmWareVersion = map.get(FilterParamters.DEVICE_FIRMWARE_VERSION).toString();
            if (!isFirmwareSupported(firmWareVersion)) {
                LOGGER.debug("Filtering commands systemconfig for accesspoint xml:" + door.getId());
                // getChildNodes returns a live list, so the children are copied first; removing
                // them while indexing the live list would skip every other node.
                NodeList children = element.getChildNodes();
                for (int s = 0; s < children.getLength(); s++) {
                    removednodes.add(children.item(s));
                }
                for (Node node : removednodes) {
                    element.removeChild(node);
                }
            } else {
                List<Node> nodes = new ArrayList<>();
                NodeList children = element.getChildNodes();
                // Children are copied for the same reason: replaceChild below would otherwise
                // change the list being iterated.
                for (int s = 0; s < children.getLength(); s++) {
                    nodes.add(children.item(s));
                }
                for (Node child : nodes) {
                    Pair<String, String> command = XMLParseUtil.parseSystemConfigCommand(child);
                    // The code parsed from the node must exist among the door's configs, because
                    // the map lookup result is dereferenced directly.
                    String maxValue = systemConfigs.get(command.getLeft()).getRight();
                    String value = command.getRight();
                    if (Integer.parseInt(value) > Integer.parseInt(maxValue)) {
                        LOGGER.debug("updating mas commands systemconfig for accesspoint xml:" + door.getId() + "Max value:" + maxValue
                            + "actual Value:" + value);
                        // The node is replaced with a freshly built parameter carrying the max
                        // value rather than edited, and it is created in the same owner document.
                        element.replaceChild(
                            XMLParseUtil.createSystemConfigCommandParameter(child.getOwnerDocument(), command.getLeft(), maxValue), child);
                    }
                }
            }
            // removednodes is filled only in the unsupported branch, so clamped commands are never
            // reported. Each removed node's code is translated back to its config name through
            // systemConfigs.
            for (Node node : removednodes) {
                tobeRemoved.add(systemConfigs.get(XMLParseUtil.parseSystemConfigCommand(node).getLeft()).getLeft());
            }
        }
        return tobeRemoved;
    }
}
