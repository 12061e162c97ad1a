/*
 * Feeds UnsolicitedEventToLogDataTransformer the replies a lock sends on its own, then checks the
 * LogEntry that comes out, or that none does. Each case builds fields from raw bytes and
 * round-trips them through the wire encoding before transforming. The checks cover the entry's
 * family, code, origin, data maps and timestamp. One transformer serves every call in a test and
 * keeps what it last handled (serial number, field used, command), and the assertions read this
 * right after a transform. The cases cover the V1 packed records, the V2 records split into
 * fields, the remote authorization request, record counts, and the events, alarms and commands
 * that give no entry.
 */
package com.assaabloy.shared.dsr.sargent;

import static com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamCommand.*;
import static com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamField.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.assaabloy.shared.dsr.model.internal.log.LogCode;
import com.assaabloy.shared.dsr.model.internal.log.LogEntry;
import com.assaabloy.shared.dsr.model.internal.log.LogFamily;
import com.assaabloy.shared.dsr.model.internal.log.LogOriginType;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandFactory;
import com.assaabloy.shared.dsr.sargent.r3.generated.AlarmID;
import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.Event;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamField;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommandTypeHasdata;
import com.assaabloy.shared.dsr.sargent.r3.response.UpstreamDataField;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UnsolicitedEventToLogDataTransformerTest {

    /** 2024-03-05 14:30:15 as the lock writes it, and user 0x0102 low byte first. */
    static final int[] WHEN_AND_USER = { 24, 3, 5, 14, 30, 15, 0x02, 0x01 };
    /**
     * Built in the system default zone, so these checks hold only while the transformer also reads
     * the lock's date bytes as local time.
     */
    static final Date WHEN = Date.from(LocalDateTime.of(2024, 3, 5, 14, 30, 15).atZone(ZoneId.systemDefault()).toInstant());

    /**
     * Reused across transforms, so its getters report only the most recent call.
     */
    private final UnsolicitedEventToLogDataTransformer transformer = new UnsolicitedEventToLogDataTransformer();

    /**
     * Joins head and tail into a new array and leaves head untouched, so WHEN_AND_USER can be
     * shared. For example, bytes({1, 2}, 3) gives {1, 2, 3}.
     */
    static int[] bytes(int[] head, int... tail) {
        int[] data = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, data, head.length, tail.length);
        return data;
    }

    /**
     * Each int is narrowed to a byte, so 0xAB is stored even though byte is signed. A value above
     * 255 would wrap.
     */
    static UpstreamDataField field(UpstreamField field, int... data) {
        byte[] value = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            value[i] = (byte) data[i];
        }
        return new UpstreamDataField(field, value);
    }

    /** The unsolicited reply as the server reads it off the wire. */
    static ResponseCommandTypeHasdata lock(UpstreamCommand command, UpstreamDataField... fields) {
        // Marshalling with toByteArray and unmarshalling again means the transformer sees the
        // object the decoder builds from the bytes, not the one made here. The cast expects a
        // reply with data to decode back to this type.
        ResponseCommandTypeHasdata sent = new ResponseCommandTypeHasdata(CmdCommand.CMD_RESPONSE, -1, command, List.of(fields));
        return (ResponseCommandTypeHasdata) CommandFactory.unmarshall(sent.toByteArray(), 0L);
    }

    private LogEntry transform(UpstreamCommand command, UpstreamDataField... fields) {
        return transformer.transform(lock(command, fields));
    }

    /**
     * The maps are compared whole, so an extra or missing key fails just as a wrong value does.
     */
    private static void assertEntry(LogEntry entry, LogFamily family, LogCode code, LogOriginType origin,
            Map<String, Long> ints, Map<String, String> strings) {
        assertEquals(family, entry.getFamily());
        assertEquals(code, entry.getCode());
        assertEquals(origin, entry.getOrigin().getLogOriginType());
        assertEquals(ints, entry.getIntData());
        assertEquals(strings, entry.getStringData());
    }

    @Test
    void lockRecordsBecomeLogEntries() {
        // V1 record layout: the eight shared bytes, then the event ordinal as one byte.
        UpstreamDataField v1Event = field(UPSTREAMFIELD_EVENTLOGRECORD, bytes(WHEN_AND_USER, Event.EVENT_ACCESSGRANTED.ordinal()));
        LogEntry event = transform(UPSTREAMCOMMAND_RMTEVENTLOGRECORD,
                new UpstreamDataField(UPSTREAMFIELD_SERIALNUMBER, "IT901S1234CH2AEF\0".getBytes()), v1Event);
        // The user bytes 0x02, 0x01 are read low byte first, so 0x0102 gives 258.
        assertEntry(event, LogFamily.GENERAL, LogCode.ACCESS_GRANTED, LogOriginType.CONTROLLER,
                Map.of("userNumber", 258L), Map.of("proprietaryCode", "EVENT_ACCESSGRANTED"));
        assertEquals(WHEN, event.getTimestamp());
        // The NUL that ends the serial field is dropped when the value is kept.
        assertEquals("IT901S1234CH2AEF", transformer.getSerialNumberParser().getValue());
        // The transformer remembers the record field it built the entry from, not the serial
        // number field that came with it.
        assertEquals(UPSTREAMFIELD_EVENTLOGRECORD, transformer.getTransformedUpstreamDataField().getUpstreamField());

        LogEntry alarm = transform(UPSTREAMCOMMAND_RMTALARMRECORD,
                field(UPSTREAMFIELD_ALARMRECORD, bytes(WHEN_AND_USER, AlarmID.ALARMID_DOORFORCED.ordinal())));
        assertEntry(alarm, LogFamily.ALARM, LogCode.DOOR_FORCED, LogOriginType.CONTROLLER,
                Map.of("userNumber", 258L), Map.of("proprietaryCode", "ALARMID_DOORFORCED"));
        assertEquals(WHEN, alarm.getTimestamp());

        // prox card of 26 bits in 4 bytes, then a PIN of 16 bits
        LogEntry declined = transform(UPSTREAMCOMMAND_RMTDECLINEDRECORD,
                field(UPSTREAMFIELD_DECLINEDRECORD, bytes(WHEN_AND_USER, 2, 26, 0x02, 0xAB, 0xCD, 0xEF, 1, 16, 0x12, 0x34)));
        // Trace of the bytes after the shared eight: 2 is the prox type, and 26 bits need
        // ceil(26/8) = 4 bytes, 02 AB CD EF. Then 1 is the PIN type, and 16 bits take two bytes,
        // 12 34. Credentials come out as upper-case hex, and only the primary bit count is kept.
        assertEntry(declined, LogFamily.ACCESS, LogCode.ACCESS_DENIED, LogOriginType.CONTROLLER, Map.of("userNumber", 258L),
                Map.of("primaryCredential", "02ABCDEF", "auxCredential", "1234", "primaryCredentialType", "FIELDTYPE_PROX",
                        "auxCredentialType", "FIELDTYPE_PIN", "primaryCredentialBits", "26"));
        assertEquals(WHEN, declined.getTimestamp());

        // V2 sends each value as its own field. The record number field 5, 0 leaves no trace in
        // the entry, and user 7, 0 is read low byte first, giving 7.
        LogEntry v2Event = transform(UPSTREAMCOMMAND_RMTEVENTLOGRECORDV2, field(UPSTREAMFIELD_EVENTLOG_RECORD, 5, 0),
                field(UPSTREAMFIELD_EVENTLOG_DATETIME, 24, 3, 5, 14, 30, 15), field(UPSTREAMFIELD_EVENTLOG_USERNO, 7, 0),
                field(UPSTREAMFIELD_EVENTLOG_EVENT, Event.EVENT_PRIVACYMODE.ordinal()));
        // Privacy mode is filed as a mode change under the GENERAL family.
        assertEntry(v2Event, LogFamily.GENERAL, LogCode.MODE_CHANGED, LogOriginType.CONTROLLER,
                Map.of("userNumber", 7L), Map.of("proprietaryCode", "EVENT_PRIVACYMODE"));
        assertEquals(WHEN, v2Event.getTimestamp());

        // Fields may arrive in any order; here the date comes last. User 0, 1 read low byte first
        // is 0x0100, which gives 256.
        LogEntry v2Alarm = transform(UPSTREAMCOMMAND_RMTALARMRECORDV2, field(UPSTREAMFIELD_ALARMLOG_USERNO, 0, 1),
                field(UPSTREAMFIELD_ALARMLOG_ALARMID, AlarmID.ALARMID_TAMPERRESTORE.ordinal()),
                field(UPSTREAMFIELD_ALARMLOG_DATETIME, 24, 3, 5, 14, 30, 15));
        // Tamper restore maps to the same TAMPER code as a tamper alarm.
        assertEntry(v2Alarm, LogFamily.ALARM, LogCode.TAMPER, LogOriginType.CONTROLLER,
                Map.of("userNumber", 256L), Map.of("proprietaryCode", "ALARMID_TAMPERRESTORE"));
        assertEquals(WHEN, v2Alarm.getTimestamp());

        // V2 declined: a two-byte bit count is read high byte first
        LogEntry v2Declined = transform(UPSTREAMCOMMAND_RMTDECLINEDRECORDV2, field(UPSTREAMFIELD_DECLINEDLOG_USERNO, 3, 0),
                field(UPSTREAMFIELD_DECLINEDLOG_CREDENTIAL1_TYPE, 3), field(UPSTREAMFIELD_DECLINEDLOG_CREDENTIAL1_BITS, 1, 0),
                field(UPSTREAMFIELD_DECLINEDLOG_CREDENTIAL1_CREDENTIAL, 0x5A), field(UPSTREAMFIELD_DECLINEDLOG_CREDENTIAL2_TYPE, 1),
                field(UPSTREAMFIELD_DECLINEDLOG_CREDENTIAL2_BITS, 4), field(UPSTREAMFIELD_DECLINEDLOG_CREDENTIAL2_CREDENTIAL, 7));
        // The bit bytes 1, 0 read high byte first give 256. Both credentials print as two-digit
        // hex, so 7 becomes 07. Type 3 is magstripe and type 1 is PIN. No date field is sent, so
        // the timestamp is not checked.
        assertEntry(v2Declined, LogFamily.ACCESS, LogCode.ACCESS_DENIED, LogOriginType.CONTROLLER, Map.of("userNumber", 3L),
                Map.of("primaryCredential", "5A", "auxCredential", "07", "primaryCredentialType", "FIELDTYPE_MAGSTRIPE",
                        "auxCredentialType", "FIELDTYPE_PIN", "primaryCredentialBits", "256"));
    }

    @Test
    void authRequestGathersItsFieldsAndCountsAreProprietary() {
        // Taken before the call: the request carries no date, so its timestamp is set during
        // transform and can't be earlier than this.
        Date before = new Date();
        // The NAR bytes 0x10, 0x27 read low byte first make 0x2710, which is 10000. The response
        // window 0x01, 0x2C is read high byte first as 0x012C, which is 300. The PIN loses its
        // spaces and its trailing NUL.
        LogEntry auth = transform(UPSTREAMCOMMAND_RMTAUTHREQUEST, field(UPSTREAMFIELD_NAR, 0x10, 0x27),
                field(UPSTREAMFIELD_SEQUENCENUMBER, 9), field(UPSTREAMFIELD_RESPONSEWINDOW, 0x01, 0x2C),
                field(UPSTREAMFIELD_ENTRYDEVICE, 2), new UpstreamDataField(UPSTREAMFIELD_PIN, " 1234 \0".getBytes()),
                field(UPSTREAMFIELD_PPMIFIELDTYPE, 1));
        // Here the int map is keyed by field name, the origin is the door instead of the
        // controller, and the family is ALARM.
        assertEntry(auth, LogFamily.ALARM, LogCode.REMOTE_AUTHORIZATION_REQUEST, LogOriginType.DOOR,
                Map.of("UPSTREAMFIELD_NAR", 10000L, "UPSTREAMFIELD_SEQUENCENUMBER", 9L, "UPSTREAMFIELD_RESPONSEWINDOW", 300L,
                        "UPSTREAMFIELD_ENTRYDEVICE", 2L, "UPSTREAMFIELD_PPMIFIELDTYPE", 1L),
                Map.of("UPSTREAMFIELD_PIN", "1234"));
        assertFalse(auth.getTimestamp().before(before));

        // A count field on its own gives a proprietary entry. The bytes 3, 1 read low byte first
        // make 0x0103, which is 259.
        LogEntry count = transform(UPSTREAMCOMMAND_RMTDECLINEDRECORD, field(UPSTREAMFIELD_DECLINEDRECORDCOUNT, 3, 1));
        assertEntry(count, LogFamily.GENERAL, LogCode.PROPRIETARY, LogOriginType.CONTROLLER,
                Map.of("UPSTREAMFIELD_DECLINEDRECORDCOUNT", 259L), Map.of());

        for (UpstreamCommand ignored : List.of(UPSTREAMCOMMAND_EVENTLOGWARNING, UPSTREAMCOMMAND_ALARMWARNING,
                UPSTREAMCOMMAND_DECLINEDWARNING, UPSTREAMCOMMAND_QUERYVERSION)) {
            // Warnings and version queries give no entry, yet the transformer still records which
            // command it received.
            assertNull(transform(ignored, field(UPSTREAMFIELD_EVENTLOGRECORDCOUNT, 1)), ignored.name());
            assertSame(ignored, transformer.getUpstreamCommand());
        }
    }

    @Test
    void unknownLastAndIgnoredEventsAndAlarmsGiveNoEntry() {
        // 0xEE is taken as an ordinal that no Event has. LAST, NONE and CALLIN are known events
        // that are ignored. Each must give null in both the V1 and the V2 shape, even where V2
        // sends no date.
        for (int event : new int[] { 0xEE, Event.EVENT_LAST.ordinal(), Event.EVENT_NONE.ordinal(), Event.EVENT_CALLIN.ordinal() }) {
            assertNull(transform(UPSTREAMCOMMAND_RMTEVENTLOGRECORD, field(UPSTREAMFIELD_EVENTLOGRECORD, bytes(WHEN_AND_USER, event))));
            assertNull(transform(UPSTREAMCOMMAND_RMTEVENTLOGRECORDV2, field(UPSTREAMFIELD_EVENTLOG_USERNO, 1, 0),
                    field(UPSTREAMFIELD_EVENTLOG_EVENT, event)));
        }
        // The same holds for alarms, where NONE, LAST and an unknown value are tested.
        for (int alarm : new int[] { 0xEE, AlarmID.ALARMID_LAST.ordinal(), AlarmID.ALARMID_NONE.ordinal() }) {
            assertNull(transform(UPSTREAMCOMMAND_RMTALARMRECORD, field(UPSTREAMFIELD_ALARMRECORD, bytes(WHEN_AND_USER, alarm))));
            assertNull(transform(UPSTREAMCOMMAND_RMTALARMRECORDV2, field(UPSTREAMFIELD_ALARMLOG_ALARMID, alarm)));
        }
    }
}
