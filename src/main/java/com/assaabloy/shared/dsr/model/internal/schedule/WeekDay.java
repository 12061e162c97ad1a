/*
 * Lists the weekdays Monday first, so ordinal 0 is MONDAY and ordinal 6 is SUNDAY.
 */
package com.assaabloy.shared.dsr.model.internal.schedule;

/**
 * Days of the week in a schedule's day periods.
 */
public enum WeekDay {
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY
}
