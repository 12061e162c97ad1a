/*
 * Keeps a 12 by 31 grid of flags, one per door. Every day starts false, so days must be set one by
 * one or with setAllDays.
 */
package com.assaabloy.shared.dsr.sargent.model;

import java.util.Arrays;

/**
 * The days of a year on which a lock time zone holds, addressed by zero-based month (0 =
 * January) and day of month (1 to 31), for one door.
 */
public class Calendar {

    private final boolean[][] days = new boolean[12][31];

    private String doorId;

    public void setAllDays(boolean allowed) {
        for (boolean[] month : days) {
            Arrays.fill(month, allowed);
        }
    }

    /**
     * dayOfMonth is one-based, so day 1 goes to index 0. A month above 11 or a day outside 1 to 31
     * throws ArrayIndexOutOfBoundsException. Every month has 31 slots, so a day such as 30
     * February is stored as well.
     */
    public void setDay(int zeroBasedMonth, int dayOfMonth, boolean allowed) {
        days[zeroBasedMonth][dayOfMonth - 1] = allowed;
    }

    public boolean isDayAllowed(int zeroBasedMonth, int dayOfMonth) {
        return days[zeroBasedMonth][dayOfMonth - 1];
    }

    public String getDoorId() {
        return doorId;
    }

    public void setDoorId(String doorId) {
        this.doorId = doorId;
    }
}
