package com.assaabloy.shared.dsr.sargent.r3.queryfield;

/**
 * A record read from a lock's logs or tables, numbered as the lock numbers it; 65535 marks the end
 * of the data.
 */
public abstract class LogRecord {

    private Integer recordNumber;

    /**
     * @return the lock's number of this record, or null when the record carries none
     */
    public Integer getRecordNumber() {
        return recordNumber;
    }

    public void setRecordNumber(Integer recordNumber) {
        this.recordNumber = recordNumber;
    }
}
