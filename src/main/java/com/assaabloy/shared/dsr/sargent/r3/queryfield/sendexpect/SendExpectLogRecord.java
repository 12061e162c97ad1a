package com.assaabloy.shared.dsr.sargent.r3.queryfield.sendexpect;

/**
 * One piece of the log a lock's radio send-expect script wrote: where it starts in the log, its
 * text, and whether it is the last piece.
 */
public class SendExpectLogRecord {

    private final int offset;
    private final boolean endOfRecord;
    private final String logData;

    public SendExpectLogRecord(int offset, boolean endOfRecord, String logData) {
        this.offset = offset;
        this.endOfRecord = endOfRecord;
        this.logData = logData;
    }

    public int getOffset() {
        return offset;
    }

    public String getLogData() {
        return logData;
    }

    public boolean isEndOfFile() {
        return endOfRecord;
    }

    @Override
    public String toString() {
        return "SendExpectLogRecord[offset=" + offset + ", endOfFile=" + endOfRecord + ", logData=" + logData + "]";
    }
}
