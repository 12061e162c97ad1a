/*
 * Keeps a group's exception dates in a list that is created with the object and never replaced;
 * callers add and remove dates through the getter.
 */
package com.assaabloy.shared.dsr.model.internal.schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of exception dates, such as a year's holidays.
 */
public class DayExceptionGroup {

    private final List<DayException> dayExceptions = new ArrayList<>();

    /**
     * @return the live list of exception dates
     */
    public List<DayException> getDayExceptions() {
        return dayExceptions;
    }
}
