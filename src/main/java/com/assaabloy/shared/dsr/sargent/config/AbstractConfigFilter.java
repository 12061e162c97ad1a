package com.assaabloy.shared.dsr.sargent.config;

import com.assaabloy.shared.dsr.sargent.config.DoorConfigFilterChain.FilterParamters;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * A filter that holds back door configuration the lock cannot take, given the data in the map
 * (firmware version, door, serial number). It works on a set of config items and on the XML
 * element of a configuration command.
 *
 * @param <T> the kind of config item filtered
 */
public abstract class AbstractConfigFilter<T> {

    /**
     * @param configItems the items to be sent to the lock; a filter may change their values
     * @param map         the data the filter decides on
     * @return the names of the configurations that are not to be sent to the lock
     */
    public abstract List<String> doFilter(Set<T> configItems, Map<FilterParamters, Object> map);

    /**
     * @param element     the command's element, from which held-back children are removed and in
     *                    which changed children are replaced
     * @param commandName the command's name; other commands than the filter's pass unchanged
     * @param map         the data the filter decides on
     * @return the names of the configurations removed from the element
     */
    public abstract List<String> doFilter(Element element, String commandName, Map<FilterParamters, Object> map);
}
