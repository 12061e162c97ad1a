/*
 * Wraps one LogEntry, created together with the builder. The constructor fills the four fixed
 * fields, and the add methods write straight into the entry's maps.
 */
package com.assaabloy.shared.dsr.model.internal.log;

import java.util.Date;

/**
 * Makes a {@link LogEntry}. The entry exists from construction on: {@link #getLogEntry()} gives
 * that same entry, and data added later shows in it.
 */
public class LogEntryBuilder {

    /**
     * One entry per builder, so every call to getLogEntry returns this same object.
     */
    private final LogEntry logEntry = new LogEntry();

    public LogEntryBuilder(LogFamily family, LogCode code, LogOrigin origin, Date timestamp) {
        logEntry.setFamily(family);
        logEntry.setCode(code);
        logEntry.setOrigin(origin);
        // A null timestamp is stored as it is.
        logEntry.setTimestamp(timestamp);
    }

    /**
     * Sets a number under the key, replacing any earlier one.
     */
    public void addIntData(String key, long value) {
        logEntry.putIntData(key, value);
    }

    /**
     * Sets a text under the key, replacing any earlier one.
     */
    public void addStringData(String key, String value) {
        logEntry.putStringData(key, value);
    }

    public LogEntry getLogEntry() {
        return logEntry;
    }
}
