package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.util.ByteUtils;

import java.util.Arrays;
import java.util.Date;

/**
 * A log record that says when it happened and which user it concerns: the event, alarm and
 * declined records.
 */
public abstract class UserLogRecord extends LogRecord {

    /**
     * Bytes of the head every V1 record starts with: date and time, then the user number.
     */
    static final int HEAD_LENGTH = LogDateTimeFieldParser.LENGTH + 2;

    private Date date;
    private Integer userNumber;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(Integer userNumber) {
        this.userNumber = userNumber;
    }

    /**
     * Reads the V1 head: date and time (six bytes, see {@link LogDateTimeFieldParser}), then the
     * user number (two bytes, low byte first).
     *
     * @param data at least {@link #HEAD_LENGTH} bytes
     * @return the index of the first byte after the head
     */
    int loadHead(byte[] data) {
        LogDateTimeFieldParser date = new LogDateTimeFieldParser();
        date.loadFromByteArray(data);
        setDate(date.getFieldAsDate());
        setUserNumber(ByteUtils.unsignedShortToIntInverseByteOrder(
                Arrays.copyOfRange(data, LogDateTimeFieldParser.LENGTH, HEAD_LENGTH)));
        return HEAD_LENGTH;
    }
}
