/*
 * Loads dsr.properties once in the constructor, then answers each lookup by calling
 * System.getProperty with the file's value as the default, so system properties set after
 * construction still win. The typed getters fall back to the caller's default when a key is
 * missing or, for integers, unparsable.
 */
package com.assaabloy.shared.dsr.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The settings of the module: dsr.properties from the classpath, where a system property of the
 * same name wins.
 */
public class DsrProperties {

    private static final Logger LOGGER = LogManager.getLogger(DsrProperties.class);

    private static final String RESOURCE = "/dsr.properties";

    private final Properties properties = new Properties();

    public DsrProperties() {
        // The leading slash resolves from the classpath root. A missing file or a read error is
        // only logged, so lookups fall through to system properties and defaults.
        try (InputStream in = DsrProperties.class.getResourceAsStream(RESOURCE)) {
            if (in != null) {
                properties.load(in);
            } else {
                LOGGER.warn("No " + RESOURCE + " on the classpath, using defaults");
            }
        } catch (IOException e) {
            LOGGER.error("Could not read " + RESOURCE + ": " + e.getMessage());
        }
    }

    public String getProperty(String key) {
        return System.getProperty(key, properties.getProperty(key));
    }

    public String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : value;
    }

    public int getInteger(String key, int defaultValue) {
        String value = getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Trimming lets " 42 " parse; "4.2" or an empty value logs a warning and returns the
            // default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            LOGGER.warn("Property " + key + " is not a number: " + value);
            return defaultValue;
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getProperty(key);
        // Only "true", in any case, gives true; other text such as "yes" gives false, not the
        // default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
