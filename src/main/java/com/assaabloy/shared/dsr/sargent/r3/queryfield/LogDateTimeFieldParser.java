package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.util.ByteUtils;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the date and time of a lock's log record: six bytes, year since 2000, month (1-12), day,
 * hour, minute, second, in the lock's local time, which is taken to be the server's.
 */
public class LogDateTimeFieldParser {

    /**
     * Bytes of the field.
     */
    static final int LENGTH = 6;

    private static final int BASE_YEAR = 2000;

    private static final Logger LOGGER = LogManager.getLogger(LogDateTimeFieldParser.class);

    private Date date;

    /**
     * Reads the first six bytes. Too few bytes, or values that are no date (as in the filler of
     * an end-of-log record), give no date.
     */
    public void loadFromByteArray(byte[] data) {
        date = null;
        if (data.length < LENGTH) {
            LOGGER.warn("Log date of {} bytes [{}]", data.length, HexStringUtils.toHex(data));
            return;
        }
        try {
            LocalDateTime time = LocalDateTime.of(BASE_YEAR + ByteUtils.unsignedByteToInt(data[0]),
                    ByteUtils.unsignedByteToInt(data[1]), ByteUtils.unsignedByteToInt(data[2]),
                    ByteUtils.unsignedByteToInt(data[3]), ByteUtils.unsignedByteToInt(data[4]),
                    ByteUtils.unsignedByteToInt(data[5]));
            date = Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
        } catch (DateTimeException e) {
            LOGGER.warn("Invalid log date [{}]: {}", HexStringUtils.toHex(data), e.getMessage());
        }
    }

    /**
     * @return the date read last, null if it was none
     */
    public Date getFieldAsDate() {
        return date;
    }
}
