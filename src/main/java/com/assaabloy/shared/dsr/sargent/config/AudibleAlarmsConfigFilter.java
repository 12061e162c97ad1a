/*
 * Drops the three audible-alarm config items (idle state LED, audible alarms, alarm timeout) for
 * locks whose serial number does not show external, PoE or external-with-battery-backup power. The
 * set-based doFilter only reports the names of the matching items. The XML doFilter removes the
 * matching configitem nodes from a SETCONFIGPARAM element and returns their enum names. Both parse
 * the serial from DEVICE_SERIAL_NUMBER in the map and throw when it is missing.
 */
package com.assaabloy.shared.dsr.sargent.config;

import com.assaabloy.shared.dsr.model.internal.config.AccessPointConfigItem;
import com.assaabloy.shared.dsr.sargent.config.DoorConfigFilterChain.FilterParamters;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumber;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumberParser;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandSetConfig;
import com.assaabloy.shared.dsr.sargent.r3.generated.ConfigItem;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.ConfigParameterValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AudibleAlarmsConfigFilter extends AbstractConfigFilter<AccessPointConfigItem> {

    private static List<ConfigItem> audibleAlarmsConfig = Arrays.asList(ConfigItem.CONFIGITEM_IDLE_STATE_LED,
        ConfigItem.CONFIGITEM_AUDIBLE_ALARMS,
        ConfigItem.CONFIGITEM_AUDIBLE_ALARM_TIMEOUT);

    @Override
    public List<String> doFilter(Set<AccessPointConfigItem> configItems, Map<FilterParamters, Object> map) {

        // The power type is parsed before the loop, so a missing or invalid serial fails even when
        // configItems is empty.
        boolean isIN220orIN120Device = isIN220orIN120Device(SerialNumberParser.parseSerial(extractSerialNumber(map)).getPower());
        List<String> toBeRemoved = new ArrayList<>();
        for (AccessPointConfigItem config : configItems) {
            // This is a substring test against the string form of the whole list, not an equality
            // check on the enum.
            boolean isAudibleAlarmConfig = audibleAlarmsConfig.toString().contains(config.getConfigItem().getName());
            if (isAudibleAlarmConfig) {
                if (!isIN220orIN120Device) {
                    toBeRemoved.add(config.getConfigItem().getName());
                }
            }
        }
        return toBeRemoved;
    }

    @Override
    public List<String> doFilter(Element element, String commandName, Map<FilterParamters, Object> map) {
        List<Node> removedNodes = new ArrayList<>();
        if (commandName.equals("SETCONFIGPARAM") && !isIN220orIN120Device(
            SerialNumberParser.parseSerial(extractSerialNumber(map)).getPower())) {
            // getElementsByTagName is live, so nodes are only collected here and removed after the
            // scan.
            NodeList nodeList = element.getElementsByTagName("configitem");
            for (int s = 0; s < nodeList.getLength(); s++) {
                Node node = nodeList.item(s);
                CommandSetConfig command = XMLParseUtil.parseConfigCommand(node);
                List<ConfigParameterValue> params = command.getConfigParameterValues();
                for (ConfigParameterValue param : params) {
                    if (param.getConfigItem().equals(ConfigItem.CONFIGITEM_IDLE_STATE_LED)
                            || param.getConfigItem().equals(ConfigItem.CONFIGITEM_AUDIBLE_ALARMS)
                            || param.getConfigItem().equals(ConfigItem.CONFIGITEM_AUDIBLE_ALARM_TIMEOUT)) {
                        removedNodes.add(node);
                    }
                }
            }
            for (Node node : removedNodes) {
                element.removeChild(node);
            }
        }
        // Stays empty when the command is not SETCONFIGPARAM or the lock is powered, because
        // removedNodes is only filled inside that branch.
        List<String> tobeRemoved = new ArrayList<>();
        for (Node node : removedNodes) {
            // Each removed node is reported by the enum name of its first parameter.
            tobeRemoved.add(XMLParseUtil.parseConfigCommand(node).getConfigParameterValues().get(0).getConfigItem().name());
        }
        return tobeRemoved;
    }

    /**
     * Only a String value is accepted. Any other type, or a missing entry, raises
     * IllegalArgumentException instead of being converted.
     */
    private String extractSerialNumber(Map<FilterParamters, Object> map) {
        Object serial = map.get(FilterParamters.DEVICE_SERIAL_NUMBER);
        if (serial != null && serial instanceof String) {
            return String.valueOf(serial);
        } else {
            throw new IllegalArgumentException("Mandatory filter data not provided");
        }
    }

    /**
     * This method checks if lock is IN220 or IN120 lock
     *
     * @param lockPower serial number's lock power
     * @return true if the lock is externally powered (with or without battery backup) or a PoE lock
     */
    public boolean isIN220orIN120Device(SerialNumber.Power lockPower) {
        if (lockPower.equals(SerialNumber.Power.EXTERNAL_POWER) || lockPower
            .equals(SerialNumber.Power.POE) || lockPower.equals(SerialNumber.Power.EXTERNAL_POWER_BATT_BACKUP)) {
            return true;
        }
        return false;
    }
}
