/*
 * An immutable holder of one protocol constant name. There is no equals override, so collections
 * treat two definitions with the same name as different objects.
 */
package com.assaabloy.shared.dsr.model.internal.config;

/**
 * A lock config item as the door's configuration names it: the name of its lock protocol
 * constant, such as "CONFIGITEM_AUDIBLE_ALARMS".
 */
public class ConfigItemDefinition {

    private final String name;

    public ConfigItemDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
