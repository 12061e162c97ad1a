/*
 * Seven constants with Monday first, so Monday's ordinal is 0 and Sunday's is 6.
 */
package com.assaabloy.shared.dsr.sargent.model;

/**
 * Days of the week a lock time zone holds on.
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
