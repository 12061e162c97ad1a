/*
 * An immutable wrapper around one ConfigItemDefinition; the item's protocol name is reached
 * through getConfigItem().getName().
 */
package com.assaabloy.shared.dsr.model.internal.config;

/**
 * One config item to be set on a door, named by its definition.
 */
public class AccessPointConfigItem {

    private final ConfigItemDefinition configItem;

    public AccessPointConfigItem(ConfigItemDefinition configItem) {
        this.configItem = configItem;
    }

    public ConfigItemDefinition getConfigItem() {
        return configItem;
    }
}
