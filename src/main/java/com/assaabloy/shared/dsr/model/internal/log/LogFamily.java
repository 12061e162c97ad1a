/*
 * Three families with no data attached; a LogEntry gets its family from the builder.
 */
package com.assaabloy.shared.dsr.model.internal.log;

/**
 * The broad kind of a log entry: general lock activity, access decisions, or alarms.
 */
public enum LogFamily {
    GENERAL,
    ACCESS,
    ALARM
}
