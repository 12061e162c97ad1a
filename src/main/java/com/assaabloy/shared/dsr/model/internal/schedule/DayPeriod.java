/*
 * Pairs a set of weekdays with the time periods that apply on each of them. Both lists are created
 * once and filled by callers through their getters, so every listed period applies on every listed
 * weekday.
 */
package com.assaabloy.shared.dsr.model.internal.schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * The time periods a schedule holds on the given weekdays.
 */
public class DayPeriod {

    private final List<WeekDay> weekDays = new ArrayList<>();

    private final List<TimePeriod> timePeriods = new ArrayList<>();

    /**
     * @return the live list of weekdays
     */
    public List<WeekDay> getWeekDays() {
        return weekDays;
    }

    /**
     * @return the live list of time periods
     */
    public List<TimePeriod> getTimePeriods() {
        return timePeriods;
    }
}
