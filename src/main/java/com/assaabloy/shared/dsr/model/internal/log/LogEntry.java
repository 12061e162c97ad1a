/*
 * A log record whose family, origin and timestamp can be set only from this package, through
 * LogEntryBuilder, while the code stays publicly settable. Both data maps are LinkedHashMaps, so
 * keys keep the order they were first added. Outside code sees the maps only through read-only
 * views.
 */
package com.assaabloy.shared.dsr.model.internal.log;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One entry of a door's log: family, code, origin and time, with named number and text data
 * (user number, credentials, the lock's own code, ...). Built with {@link LogEntryBuilder}.
 */
public class LogEntry {

    private LogFamily family;
    private LogCode code;
    private LogOrigin origin;
    private Date timestamp;
    /**
     * A key that is put again keeps its first position and takes the new value.
     */
    private final Map<String, Long> intData = new LinkedHashMap<>();
    private final Map<String, String> stringData = new LinkedHashMap<>();

    public LogFamily getFamily() {
        return family;
    }

    void setFamily(LogFamily family) {
        this.family = family;
    }

    public LogCode getCode() {
        return code;
    }

    public void setCode(LogCode code) {
        this.code = code;
    }

    public LogOrigin getOrigin() {
        return origin;
    }

    void setOrigin(LogOrigin origin) {
        this.origin = origin;
    }

    /**
     * @return when the logged thing happened, null when the lock gave no valid time
     */
    public Date getTimestamp() {
        return timestamp;
    }

    void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Map<String, Long> getIntData() {
        // The view shows later puts; trying to change it throws UnsupportedOperationException.
        return Collections.unmodifiableMap(intData);
    }

    void putIntData(String key, long value) {
        intData.put(key, value);
    }

    public Map<String, String> getStringData() {
        return Collections.unmodifiableMap(stringData);
    }

    void putStringData(String key, String value) {
        stringData.put(key, value);
    }

    @Override
    public String toString() {
        // Example: "GENERAL/DOOR_OPENED from CONTROLLER at <date> {user=5} {}"; null fields print
        // as "null".
        return family + "/" + code + " from " + origin + " at " + timestamp + " " + intData + " " + stringData;
    }
}
