/*
 * A mutable holder of an origin type. toString prints the type's name, or "null" when none is set,
 * and LogEntry.toString shows that text.
 */
package com.assaabloy.shared.dsr.model.internal.log;

/**
 * The origin of a log entry.
 */
public class LogOrigin {

    private LogOriginType logOriginType;

    public LogOriginType getLogOriginType() {
        return logOriginType;
    }

    public void setLogOriginType(LogOriginType logOriginType) {
        this.logOriginType = logOriginType;
    }

    @Override
    public String toString() {
        return String.valueOf(logOriginType);
    }
}
