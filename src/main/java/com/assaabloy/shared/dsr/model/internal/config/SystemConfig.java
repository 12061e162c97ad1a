/*
 * The immutable name of a system config kind. Equality is by identity, since only the name is
 * stored and equals is not overridden.
 */
package com.assaabloy.shared.dsr.model.internal.config;

/**
 * A kind of system configuration a lock can hold, known by its name (what the config filters
 * report when they hold one back).
 */
public class SystemConfig {

    private final String configName;

    public SystemConfig(String configName) {
        this.configName = configName;
    }

    public String getConfigName() {
        return configName;
    }
}
