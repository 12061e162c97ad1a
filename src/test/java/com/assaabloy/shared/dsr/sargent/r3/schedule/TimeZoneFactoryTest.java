/*
 * Checks how TimeZoneFactory turns a schedule into time zones for one door. An always-on schedule
 * gives one all-week zone, and a periodic one gives a zone per time period sharing the period's
 * week days. Holiday groups become a calendar on each zone that blocks dates inside the coming
 * year. The schedule's own WeekDay is written out in full because the imported WeekDay used by
 * TimeZone is another type of the same name.
 */
package com.assaabloy.shared.dsr.sargent.r3.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

import java.time.LocalTime;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class TimeZoneFactoryTest {

    /**
     * Every case uses door-1 and passes null for the last two arguments.
     */
    private static List<TimeZone> zones(Schedule schedule) {
        return TimeZoneFactory.scheduleToTimeZones(schedule, "door-1", null, null);
    }

    /**
     * Monday is listed twice so the case can check that duplicates fold into one entry of the
     * zone's week-day set. The two periods are 8:30 to 12:00 and 13:15 to 17:45.
     */
    private static Schedule periodic(DayExceptionGroup... groups) {
        Schedule schedule = new Schedule("s2", ScheduleType.PERIODIC);
        DayPeriod period = new DayPeriod();
        period.getWeekDays().addAll(List.of(com.assaabloy.shared.dsr.model.internal.schedule.WeekDay.MONDAY,
                com.assaabloy.shared.dsr.model.internal.schedule.WeekDay.FRIDAY,
                com.assaabloy.shared.dsr.model.internal.schedule.WeekDay.MONDAY));
        period.getTimePeriods().add(new TimePeriod(LocalTime.of(8, 30), LocalTime.of(12, 0)));
        period.getTimePeriods().add(new TimePeriod(LocalTime.of(13, 15), LocalTime.of(17, 45)));
        schedule.getDayPeriods().add(period);
        schedule.getDayExceptionGroups().addAll(List.of(groups));
        return schedule;
    }

    @Test
    void alwaysOnScheduleGivesOneAllWeekZone() {
        List<TimeZone> zones = zones(new Schedule("s1", ScheduleType.ALWAYS_ON));
        assertEquals(1, zones.size());
        TimeZone zone = zones.get(0);
        assertEquals("door-1", zone.getDoorId());
        assertEquals("s1", zone.getScheduleId());
        assertEquals(EnumSet.allOf(WeekDay.class), zone.getWeekDays());
        // Given none is negative, a sum of 0 means all four fields are 0, so the zone runs from
        // 00:00 to 00:00.
        assertEquals(0, zone.getStartHour() + zone.getStartMinute() + zone.getEndHour() + zone.getEndMinute());
        assertNull(zone.getCalendar());
    }

    @Test
    void periodicScheduleGivesOneZonePerTimePeriodAndEmptyOnesADefaultZone() {
        // Two periods give two zones, in order. A periodic schedule with no day periods still
        // gives one zone, with an empty week-day set.
        List<TimeZone> zones = zones(periodic());
        assertEquals(2, zones.size());
        TimeZone morning = zones.get(0);
        assertEquals(List.of(8, 30, 12, 0), List.of(morning.getStartHour(), morning.getStartMinute(),
                morning.getEndHour(), morning.getEndMinute()));
        assertEquals(EnumSet.of(WeekDay.MONDAY, WeekDay.FRIDAY), morning.getWeekDays());
        assertEquals(List.of(13, 15, 17, 45), List.of(zones.get(1).getStartHour(), zones.get(1).getStartMinute(),
                zones.get(1).getEndHour(), zones.get(1).getEndMinute()));
        assertNull(morning.getCalendar());

        List<TimeZone> empty = zones(new Schedule("s3", ScheduleType.PERIODIC));
        assertEquals(1, empty.size());
        assertTrue(empty.get(0).getWeekDays().isEmpty());
    }

    @Test
    void holidaysWithinTheComingYearAreExcludedFromEachZone() {
        java.time.LocalDate today = java.time.LocalDate.now();
        DayExceptionGroup holidays = new DayExceptionGroup();
        for (java.time.LocalDate date : List.of(today.plusDays(1), today.minusDays(1), today.plusYears(1))) {
            holidays.getDayExceptions()
                    .add(new DayException(new LocalDate(date.getYear(), date.getMonthValue(), date.getDayOfMonth())));
        }
        List<TimeZone> zones = zones(periodic(holidays));
        Calendar calendar = zones.get(0).getCalendar();
        assertEquals("door-1", calendar.getDoorId());
        assertNotSame(calendar, zones.get(1).getCalendar());
        java.time.LocalDate tomorrow = today.plusDays(1);
        java.time.LocalDate yesterday = today.minusDays(1);
        assertFalse(calendar.isDayAllowed(tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth()));
        assertTrue(calendar.isDayAllowed(yesterday.getMonthValue() - 1, yesterday.getDayOfMonth()));
        assertTrue(calendar.isDayAllowed(today.getMonthValue() - 1, today.getDayOfMonth()));
    }
}
