/*
 * Converts a Schedule into Sargent TimeZone entries for one door. scheduleToTimeZones adds an
 * all-week zone for ALWAYS_ON schedules, then one zone for each time period of each day period,
 * each built from createDefaultTimezone and then given times and weekdays. When the schedule has
 * exception groups, each period's zone gets its own calendar in which exception dates within the
 * next year are switched off. An empty result gets one default zone, so the returned list is never
 * empty.
 */
package com.assaabloy.shared.dsr.sargent.r3.schedule;

import com.assaabloy.shared.dsr.model.internal.schedule.DayException;
import com.assaabloy.shared.dsr.model.internal.schedule.DayExceptionGroup;
import com.assaabloy.shared.dsr.model.internal.schedule.DayPeriod;
import com.assaabloy.shared.dsr.model.internal.schedule.LocalDate;
import com.assaabloy.shared.dsr.model.internal.schedule.Schedule;
import com.assaabloy.shared.dsr.model.internal.schedule.ScheduleType;
import com.assaabloy.shared.dsr.model.internal.schedule.TimePeriod;
import com.assaabloy.shared.dsr.sargent.model.Calendar;
import com.assaabloy.shared.dsr.sargent.model.TimeZone;
import com.assaabloy.shared.dsr.sargent.model.WeekDay;
import com.assaabloy.shared.dsr.sargent.r3.WeekDayTranslator;
import com.assaabloy.shared.dsr.sargent.r3.generated.AccessMode;
import com.assaabloy.shared.dsr.sargent.r3.generated.TimeZoneMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TimeZoneFactory {

    /**
     * Order is the optional always-on zone first, then period zones in the schedule's own
     * iteration order.
     */
    public static List<TimeZone> scheduleToTimeZones(Schedule schedule, String middlewareDoorId,
            TimeZoneMode timeZoneMode, AccessMode globalAccessMode) {
        List<TimeZone> timeZones = new ArrayList<>();

        // The always-on zone keeps the default 00:00 to 00:00 times and gets every WeekDay value.
        if (ScheduleType.ALWAYS_ON == schedule.getScheduleType()) {
            TimeZone alwaysOnTimeZone = createDefaultTimezone(middlewareDoorId, schedule.getId(), timeZoneMode,
                    globalAccessMode);

            Set<WeekDay> weekDays = new HashSet<>();
            for (WeekDay weekDay : WeekDay.values()) {
                weekDays.add(weekDay);
            }
            alwaysOnTimeZone.setWeekDays(weekDays);
            timeZones.add(alwaysOnTimeZone);
        }

        // Each time period becomes its own zone sharing its day period's weekdays; a day period
        // with 08:00-12:00 and 13:00-17:00 yields two zones.
        for (DayPeriod dayPeriod : schedule.getDayPeriods()) {
            for (TimePeriod timePeriod : dayPeriod.getTimePeriods()) {
                TimeZone timeZone = createDefaultTimezone(middlewareDoorId, schedule.getId(), timeZoneMode,
                        globalAccessMode);
                timeZone.setStartHour(timePeriod.getStart().getHour());
                timeZone.setStartMinute(timePeriod.getStart().getMinute());
                timeZone.setEndHour(timePeriod.getEnd().getHour());
                timeZone.setEndMinute(timePeriod.getEnd().getMinute());

                // The Set collapses duplicate weekdays before they are translated to the Sargent
                // WeekDay type.
                Set<com.assaabloy.shared.dsr.model.internal.schedule.WeekDay> weekDays = new HashSet<>(
                        dayPeriod.getWeekDays());
                timeZone.setWeekDays(WeekDayTranslator.translateListFromInternal(weekDays));

                if (!schedule.getDayExceptionGroups().isEmpty()) {
                    // A fresh calendar per zone starts with all days on, then qualifying exception
                    // dates are turned off.
                    Calendar calendar = new Calendar();
                    calendar.setAllDays(true);
                    for (DayExceptionGroup exceptionGroup : schedule.getDayExceptionGroups()) {
                        for (DayException ex : exceptionGroup.getDayExceptions()) {

                            LocalDate localDate = ex.getLocalDate();

                            // Read from the system clock for each exception, so the window depends
                            // on when the conversion runs.
                            java.time.LocalDate currentDate = java.time.LocalDate.now();
                            java.time.LocalDate holidayDate = java.time.LocalDate.of(localDate.getYear(),
                                    localDate.getMonth(), localDate.getDayOfMonth());
                            java.time.LocalDate dateAfterOneYear = currentDate.plusYears(1);

                            // && binds tighter than ||: a date qualifies if it is in the current
                            // year and not before today, or in a later year and before the same
                            // day one year from today; past dates and dates a year or more ahead
                            // are skipped.
                            if (currentDate.getYear() == holidayDate.getYear()
                                    && (holidayDate.isAfter(currentDate) || holidayDate.isEqual(currentDate))
                                    || (currentDate.getYear() < holidayDate.getYear()
                                            && holidayDate.isBefore(dateAfterOneYear))) {

                                // The calendar takes a zero-based month, so the one-based month is
                                // reduced by one; the day of month is passed unchanged.
                                calendar.setDay(ex.getLocalDate().getMonth() - 1, ex.getLocalDate().getDayOfMonth(),
                                        false);
                            }
                        }
                    }

                    calendar.setDoorId(middlewareDoorId);
                    timeZone.setCalendar(calendar);
                }

                timeZones.add(timeZone);
            }
        }

        // Reached by a non-ALWAYS_ON schedule with no time periods.
        if (timeZones.isEmpty()) {
            timeZones.add(createDefaultTimezone(middlewareDoorId, schedule.getId(), timeZoneMode, globalAccessMode));
        }
        return timeZones;
    }

    /**
     * Zeroed times and an empty weekday set, which callers overwrite where the schedule supplies
     * values.
     */
    private static TimeZone createDefaultTimezone(String doorId, String scheduleId, TimeZoneMode timeZoneMode,
            AccessMode globalAccessMode) {
        TimeZone timeZone = new TimeZone(doorId, scheduleId, timeZoneMode);
        timeZone.setStartHour(0);
        timeZone.setStartMinute(0);
        timeZone.setEndHour(0);
        timeZone.setEndMinute(0);

        Set<WeekDay> days = new HashSet<>();
        timeZone.setWeekDays(days);
        timeZone.setGlobalAccessMode(globalAccessMode);
        return timeZone;
    }
}
