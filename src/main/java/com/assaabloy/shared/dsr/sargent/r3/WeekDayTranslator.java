/*
 * Maps schedule weekdays onto lock weekdays by constant name and collects them in an EnumSet.
 * Duplicates therefore collapse, and iteration follows the declaration order of the lock enum
 * rather than the input order.
 */
package com.assaabloy.shared.dsr.sargent.r3;

import com.assaabloy.shared.dsr.sargent.model.WeekDay;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * Translates the weekdays of a schedule into the weekdays of a lock time zone.
 */
public class WeekDayTranslator {

    private WeekDayTranslator() {
    }

    /**
     * @return the lock weekdays named as the given schedule weekdays; empty for none
     */
    public static Set<WeekDay> translateListFromInternal(
            Collection<com.assaabloy.shared.dsr.model.internal.schedule.WeekDay> internalWeekDays) {
        Set<WeekDay> weekDays = EnumSet.noneOf(WeekDay.class);
        for (com.assaabloy.shared.dsr.model.internal.schedule.WeekDay internalWeekDay : internalWeekDays) {
            // valueOf throws IllegalArgumentException when a schedule weekday has no lock constant
            // of the same name, and a null element fails on name().
            weekDays.add(WeekDay.valueOf(internalWeekDay.name()));
        }
        return weekDays;
    }
}
