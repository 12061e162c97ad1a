/*
 * Holds a start and an end java.time.LocalTime, both fixed at construction; the constructor does
 * not check that the start comes before the end.
 */
package com.assaabloy.shared.dsr.model.internal.schedule;

import java.time.LocalTime;

/**
 * A span of time within a day.
 */
public class TimePeriod {

    private final LocalTime start;

    private final LocalTime end;

    public TimePeriod(LocalTime start, LocalTime end) {
        this.start = start;
        this.end = end;
    }

    public LocalTime getStart() {
        return start;
    }

    public LocalTime getEnd() {
        return end;
    }
}
