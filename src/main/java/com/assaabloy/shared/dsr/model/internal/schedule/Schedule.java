/*
 * Describes one schedule by id and type, with lists of day periods and exception groups that start
 * empty and are filled through their getters after construction.
 */
package com.assaabloy.shared.dsr.model.internal.schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * When authorizations hold: always, or in day periods, minus the dates of its exception groups.
 */
public class Schedule {

    /**
     * The id and type are fixed at construction; only the contents of the two lists change.
     */
    private final String id;

    private final ScheduleType scheduleType;

    private final List<DayPeriod> dayPeriods = new ArrayList<>();

    private final List<DayExceptionGroup> dayExceptionGroups = new ArrayList<>();

    public Schedule(String id, ScheduleType scheduleType) {
        this.id = id;
        this.scheduleType = scheduleType;
    }

    public String getId() {
        return id;
    }

    public ScheduleType getScheduleType() {
        return scheduleType;
    }

    /**
     * @return the live list of day periods
     */
    public List<DayPeriod> getDayPeriods() {
        return dayPeriods;
    }

    /**
     * @return the live list of exception groups, never null
     */
    public List<DayExceptionGroup> getDayExceptionGroups() {
        return dayExceptionGroups;
    }
}
