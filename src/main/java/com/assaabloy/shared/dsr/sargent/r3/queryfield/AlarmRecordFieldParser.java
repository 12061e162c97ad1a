/*
 * Turns a byte array into an AlarmLogRecord: loadHead reads the shared head, and the byte at the
 * index it returns is the alarm.
 */
package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.generated.AlarmID;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads an alarm log record in its first (V1) layout, without a record number: date and time
 * (six bytes, see {@link LogDateTimeFieldParser}), user number (two bytes, low byte first),
 * alarm (one byte).
 */
public final class AlarmRecordFieldParser {

    /**
     * Minimum length: the head plus the one alarm byte; any bytes past it are ignored.
     */
    static final int LENGTH = UserLogRecord.HEAD_LENGTH + 1;

    private static final Logger LOGGER = LogManager.getLogger(AlarmRecordFieldParser.class);

    private AlarmRecordFieldParser() {
    }

    /**
     * @return the record, never null; empty when the data is too short for the layout
     */
    public static AlarmLogRecord parseEventLogRecord(byte[] data) {
        AlarmLogRecord record = new AlarmLogRecord();
        // Too-short input is logged and returned as an empty record instead of throwing, so
        // callers always get an object, possibly with default fields.
        if (data.length < LENGTH) {
            LOGGER.debug("Alarm record of {} bytes [{}] left empty", data.length, HexStringUtils.toHex(data));
            return record;
        }
        int index = record.loadHead(data);
        int alarmNumber = ByteUtils.unsignedByteToInt(data[index]);
        // The raw number is stored beside the lookup result so it survives even when the lookup
        // finds no constant.
        record.setAlarmId(AlarmID.intToEnum(alarmNumber));
        record.setAlarmNumber(alarmNumber);
        return record;
    }
}
