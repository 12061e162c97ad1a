/*
 * Reads log dump replies the way the lock sends them, then checks the record numbers and the log
 * entries SargentLogParser builds from those records. The dump helper walks V1 and V2 replies in
 * order and stops at the first record numbered 0xFFFF. Its result goes to the parser for event,
 * declined and alarm logs. Record bytes come from helpers in
 * UnsolicitedEventToLogDataTransformerTest, so WHEN and WHEN_AND_USER fix the expected timestamp.
 */
package com.assaabloy.shared.dsr.sargent;

import static com.assaabloy.shared.dsr.sargent.UnsolicitedEventToLogDataTransformerTest.WHEN;
import static com.assaabloy.shared.dsr.sargent.UnsolicitedEventToLogDataTransformerTest.WHEN_AND_USER;
import static com.assaabloy.shared.dsr.sargent.UnsolicitedEventToLogDataTransformerTest.bytes;
import static com.assaabloy.shared.dsr.sargent.UnsolicitedEventToLogDataTransformerTest.field;
import static com.assaabloy.shared.dsr.sargent.UnsolicitedEventToLogDataTransformerTest.lock;
import static com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamCommand.*;
import static com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamField.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.fail;

import com.assaabloy.shared.dsr.model.internal.log.LogCode;
import com.assaabloy.shared.dsr.model.internal.log.LogEntry;
import com.assaabloy.shared.dsr.sargent.r3.generated.AlarmID;
import com.assaabloy.shared.dsr.sargent.r3.generated.Event;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.AlarmLogRecord;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.AlarmRecordV2FieldParser;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.DeclinedLogFieldParser;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.DeclinedRecord;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.EventLogFieldParser;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.EventLogRecord;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.FieldParser;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.LogRecord;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommandTypeHasdata;
import com.assaabloy.shared.dsr.sargent.r3.response.UpstreamDataField;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Log dumps read as ResponseEventObserver reads them, then turned into log entries.
 */
class LogDumpTest {

    /**
     * Two 0xFF bytes read as record number 0xFFFF, the end marker the dump helper looks for. On
     * their own they also make a whole V1 declined record.
     */
    private static final int[] END = { 0xFF, 0xFF };

    /** V2 replies give one record each, V1 replies one record per field; record 0xFFFF ends the dump. */
    private static <T extends LogRecord> List<T> dump(FieldParser<T> parser, ResponseCommandTypeHasdata... replies) {
        List<T> records = new ArrayList<>();
        for (ResponseCommandTypeHasdata reply : replies) {
            // The variant is chosen by the command's enum name, so a V2 command is read as one
            // record per reply only while its name ends in V2.
            boolean v2 = reply.getUpstreamCommand().name().endsWith("V2");
            // A V2 reply runs the loop once, because all its fields together make one record; a V1
            // reply runs once per field. A V1 reply with no fields adds nothing.
            for (int i = 0; i < (v2 ? 1 : reply.getUpstreamDataFields().size()); i++) {
                if (v2) {
                    parser.loadFromUpstreamDataField(reply.getUpstreamDataFields());
                } else {
                    parser.loadFromByteArray(reply.getUpstreamDataFields().get(i).getUpstreamData());
                }
                T record = parser.getValue();
                // The null check guards the unboxing: a record without a number is kept, not taken
                // as the end. Records after the marker, in the same reply or in later ones, are
                // never parsed.
                if (record.getRecordNumber() != null && record.getRecordNumber() == 0xFFFF) {
                    return records;
                }
                records.add(record);
            }
        }
        // fail always throws, so its generic return only satisfies the compiler; a dump with no
        // end marker fails the test.
        return fail("no end of log");
    }

    @Test
    void dumpedRecordsAreNumberedLowByteFirstAndEndAtFFFF() {
        // Bytes 0x02, 0x01 are the record number, low byte first: 0x0102 = 258.
        UpstreamDataField granted = field(UPSTREAMFIELD_EVENTLOGRECORD, bytes(new int[] { 0x02, 0x01 }, bytes(WHEN_AND_USER, 1)));
        // Same layout, with record number 0x0103 = 259 and event byte 0xEE; the parser makes no
        // entry for this record.
        UpstreamDataField unknown = field(UPSTREAMFIELD_EVENTLOGRECORD, bytes(new int[] { 0x03, 0x01 }, bytes(WHEN_AND_USER, 0xEE)));
        UpstreamDataField end = field(UPSTREAMFIELD_EVENTLOGRECORD, bytes(END, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF));
        List<EventLogRecord> events = dump(new EventLogFieldParser(), lock(UPSTREAMCOMMAND_DUMPEVENTLOG, granted, unknown),
                lock(UPSTREAMCOMMAND_DUMPEVENTLOG, end, granted));
        assertEquals(List.of(258, 259), events.stream().map(LogRecord::getRecordNumber).toList());
        List<LogEntry> eventEntries = SargentLogParser.parseEventLogRecord(events, "door");
        assertEquals(List.of(LogCode.ACCESS_GRANTED), eventEntries.stream().map(LogEntry::getCode).toList());
        // The entry's timestamp is the WHEN part of the record bytes.
        assertEquals(WHEN, eventEntries.get(0).getTimestamp());

        // the end of a V1 declined dump may be the record number alone
        List<DeclinedRecord> declined = dump(new DeclinedLogFieldParser(), lock(UPSTREAMCOMMAND_DUMPDECLINEDLOG,
                field(UPSTREAMFIELD_DECLINEDRECORD, bytes(new int[] { 0x01, 0x00 }, bytes(WHEN_AND_USER, 2, 8, 0x99))),
                field(UPSTREAMFIELD_DECLINEDRECORD, END)));
        assertEquals(1, declined.get(0).getRecordNumber());
        assertEquals("99", SargentLogParser.parseDeclinedRecord(declined, "door").get(0).getStringData().get("primaryCredential"));

        // V2 numbers are also low byte first: 0x34, 0x12 gives 0x1234. The second reply holds only
        // the end-of-data field, which must come out as record 0xFFFF for dump to return.
        List<EventLogRecord> v2Events = dump(new EventLogFieldParser(),
                lock(UPSTREAMCOMMAND_DUMPEVENTLOGV2, field(UPSTREAMFIELD_EVENTLOG_RECORD, 0x34, 0x12),
                        field(UPSTREAMFIELD_EVENTLOG_USERNO, 1, 0), field(UPSTREAMFIELD_EVENTLOG_EVENT, Event.EVENT_DOORLOCKED.ordinal())),
                lock(UPSTREAMCOMMAND_DUMPEVENTLOGV2, field(UPSTREAMFIELD_EVENTLOG_ENDOFDATA)));
        assertEquals(0x1234, v2Events.get(0).getRecordNumber());
        assertEquals(LogCode.DOOR_LOCKED, SargentLogParser.parseEventLogRecord(v2Events, "door").get(0).getCode());

        // 0x00, 0x02 read low byte first gives 0x0200 = 512.
        List<DeclinedRecord> v2Declined = dump(new DeclinedLogFieldParser(),
                lock(UPSTREAMCOMMAND_DUMPDECLINEDLOGV2, field(UPSTREAMFIELD_DECLINEDLOG_RECORD, 0x00, 0x02)),
                lock(UPSTREAMCOMMAND_DUMPDECLINEDLOGV2, field(UPSTREAMFIELD_DECLINEDLOG_ENDOFDATA)));
        assertEquals(512, v2Declined.get(0).getRecordNumber());

        // a date that is no date (month 13) is left out
        List<AlarmLogRecord> alarms = dump(new AlarmRecordV2FieldParser(),
                lock(UPSTREAMCOMMAND_DUMPALARMLOGV2, field(UPSTREAMFIELD_ALARMLOG_RECORD, 1, 0), field(UPSTREAMFIELD_ALARMLOG_USERNO, 4, 0),
                        field(UPSTREAMFIELD_ALARMLOG_DATETIME, 24, 13, 1, 0, 0, 0),
                        field(UPSTREAMFIELD_ALARMLOG_ALARMID, AlarmID.ALARMID_DOORAJAR.ordinal())),
                lock(UPSTREAMCOMMAND_DUMPALARMLOGV2, field(UPSTREAMFIELD_ALARMLOG_RECORD, 2, 0), field(UPSTREAMFIELD_ALARMLOG_USERNO, 4, 0),
                        field(UPSTREAMFIELD_ALARMLOG_ALARMID, AlarmID.ALARMID_NONE.ordinal())),
                lock(UPSTREAMCOMMAND_DUMPALARMLOGV2, field(UPSTREAMFIELD_ALARMLOG_ENDOFDATA)));
        // Both alarm records are kept as records: the one with the bad date and the one with
        // ALARMID_NONE.
        assertEquals(2, alarms.size());
        List<LogEntry> alarmEntries = SargentLogParser.parseAlarmRecord(alarms, "door");
        // Only the door-ajar alarm becomes an entry, as DOOR_HELD_OPEN; the ALARMID_NONE record
        // yields none.
        assertEquals(List.of(LogCode.DOOR_HELD_OPEN), alarmEntries.stream().map(LogEntry::getCode).toList());
        // Month 13 fails as a date, so the entry has no timestamp instead of failing the parse.
        assertNull(alarmEntries.get(0).getTimestamp());
    }
}
