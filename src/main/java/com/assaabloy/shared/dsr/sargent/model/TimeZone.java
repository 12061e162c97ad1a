/*
 * A mutable description of one lock time zone. Door, schedule and mode are fixed at construction,
 * and the rest is filled through setters. The window is held as separate hour and minute ints,
 * which default to 0, so an unset window reads as 00:00 to 00:00. weekDays, calendar, access mode
 * and position stay null until they are set.
 */
package com.assaabloy.shared.dsr.sargent.model;

import com.assaabloy.shared.dsr.sargent.r3.generated.AccessMode;
import com.assaabloy.shared.dsr.sargent.r3.generated.TimeZoneMode;

import java.util.Set;

/**
 * A lock time zone made from a schedule for one door: start and end time, weekdays, an optional
 * calendar of excluded days, its mode and access mode, and the position it takes on the lock.
 */
public class TimeZone {

    private final String doorId;

    private final String scheduleId;

    private final TimeZoneMode timeZoneMode;

    /**
     * Boxed, and null until setPosition assigns a place on the lock.
     */
    private Integer position;

    /**
     * Hours and minutes are stored as given, with no range check here.
     */
    private int startHour;

    private int startMinute;

    private int endHour;

    private int endMinute;

    /**
     * The set passed in is stored by reference, not copied.
     */
    private Set<WeekDay> weekDays;

    /**
     * The calendar's own doorId is separate from this time zone's doorId. Nothing here keeps the
     * two equal.
     */
    private Calendar calendar;

    private AccessMode globalAccessMode;

    public TimeZone(String doorId, String scheduleId, TimeZoneMode timeZoneMode) {
        this.doorId = doorId;
        this.scheduleId = scheduleId;
        this.timeZoneMode = timeZoneMode;
    }

    public String getDoorId() {
        return doorId;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public TimeZoneMode getTimeZoneMode() {
        return timeZoneMode;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public Set<WeekDay> getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(Set<WeekDay> weekDays) {
        this.weekDays = weekDays;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public AccessMode getGlobalAccessMode() {
        return globalAccessMode;
    }

    public void setGlobalAccessMode(AccessMode globalAccessMode) {
        this.globalAccessMode = globalAccessMode;
    }
}
