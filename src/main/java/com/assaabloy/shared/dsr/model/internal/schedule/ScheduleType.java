/*
 * Names the two kinds of schedule a Schedule can be.
 */
package com.assaabloy.shared.dsr.model.internal.schedule;

/**
 * ALWAYS_ON schedules hold at all times; PERIODIC ones only in their day periods.
 */
public enum ScheduleType {
    ALWAYS_ON,
    PERIODIC
}
