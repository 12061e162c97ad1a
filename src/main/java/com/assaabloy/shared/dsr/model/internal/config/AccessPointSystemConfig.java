/*
 * One system config entry of a door, held in the door's ordered set. The code, the kind and the
 * maximum are fixed at construction; only the value can change, through setSystemConfigValue.
 * Equality is by identity, since equals is not overridden.
 */
package com.assaabloy.shared.dsr.model.internal.config;

/**
 * One system configuration item of a door: which system config it is, the code that names it in
 * a SYSTEMCONFIG command, and its value and the most the lock takes, both as integer text.
 */
public class AccessPointSystemConfig {

    /**
     * An Integer, so null means no code.
     */
    private final Integer code;

    private final SystemConfig systemConfig;

    /**
     * The text of an integer, e.g. "5"; callers parse it, and nothing here checks it against
     * sysConfigMaxValue.
     */
    private String systemConfigValue;

    private final String sysConfigMaxValue;

    public AccessPointSystemConfig(Integer code, SystemConfig systemConfig, String systemConfigValue,
        String sysConfigMaxValue) {
        this.code = code;
        this.systemConfig = systemConfig;
        this.systemConfigValue = systemConfigValue;
        this.sysConfigMaxValue = sysConfigMaxValue;
    }

    public Integer getCode() {
        return code;
    }

    public SystemConfig getSystemConfig() {
        return systemConfig;
    }

    public String getSystemConfigValue() {
        return systemConfigValue;
    }

    public void setSystemConfigValue(String systemConfigValue) {
        this.systemConfigValue = systemConfigValue;
    }

    public String getSysConfigMaxValue() {
        return sysConfigMaxValue;
    }
}
