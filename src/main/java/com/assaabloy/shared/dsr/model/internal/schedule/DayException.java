/*
 * Wraps one date from the schedule package's own LocalDate class, not java.time, as an exception
 * date that is fixed at construction.
 */
package com.assaabloy.shared.dsr.model.internal.schedule;

/**
 * One date on which a schedule does not hold, such as a holiday.
 */
public class DayException {

    private final LocalDate localDate;

    public DayException(LocalDate localDate) {
        this.localDate = localDate;
    }

    public LocalDate getLocalDate() {
        return localDate;
    }
}
