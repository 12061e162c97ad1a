package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.generated.Event;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads an event log record in its first (V1) layout, without a record number: date and time
 * (six bytes, see {@link LogDateTimeFieldParser}), user number (two bytes, low byte first),
 * event (one byte).
 */
public final class EventLogRecordFieldParser {

    static final int LENGTH = UserLogRecord.HEAD_LENGTH + 1;

    private static final Logger LOGGER = LogManager.getLogger(EventLogRecordFieldParser.class);

    private EventLogRecordFieldParser() {
    }

    /**
     * @return the record, never null; empty when the data is too short for the layout (as the
     *         end-of-log record of a dump may be)
     */
    public static EventLogRecord parseEventLogRecord(byte[] data) {
        EventLogRecord record = new EventLogRecord();
        if (data.length < LENGTH) {
            LOGGER.debug("Event log record of {} bytes [{}] left empty", data.length, HexStringUtils.toHex(data));
            return record;
        }
        int index = record.loadHead(data);
        int eventNumber = ByteUtils.unsignedByteToInt(data[index]);
        record.setEvent(Event.intToEnum(eventNumber));
        record.setEventNumber(eventNumber);
        return record;
    }
}
