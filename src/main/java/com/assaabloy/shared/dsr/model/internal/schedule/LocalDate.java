/*
 * Keeps a schedule date as three plain ints fixed at construction. The constructor checks nothing,
 * so the caller must keep the month within 1 to 12 and the day valid for that month.
 */
package com.assaabloy.shared.dsr.model.internal.schedule;

/**
 * A calendar date in a schedule; the month counts from 1 (January) to 12.
 */
public class LocalDate {

    private final int year;

    private final int month;

    private final int dayOfMonth;

    public LocalDate(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }
}
