package com.assaabloy.shared.dsr.sargent.r3.queryfield;

/**
 * A numbered record that a lock dumps from one of its logs or tables; the number 0xFFFF marks the
 * end of the data.
 */
public abstract class LogRecord {

    private Integer recordNumber;

    public Integer getRecordNumber() {
        return recordNumber;
    }

    public void setRecordNumber(Integer recordNumber) {
        this.recordNumber = recordNumber;
    }
}
