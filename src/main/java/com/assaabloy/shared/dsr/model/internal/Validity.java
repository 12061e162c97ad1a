/*
 * An immutable pair of bounds, set once in the constructor. It does not check that the start comes
 * before the end. The Date objects are returned as they are, so changing one through a getter
 * changes this validity.
 */
package com.assaabloy.shared.dsr.model.internal;

import java.util.Date;

/**
 * When a user is valid: from the start date to the end date (either may be null, for no bound).
 */
public class Validity {

    private final Date startDate;

    private final Date endDate;

    public Validity(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
