package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.model.internal.log.LogCode;
import com.assaabloy.shared.dsr.model.internal.log.LogEntry;
import com.assaabloy.shared.dsr.model.internal.log.LogEntryBuilder;
import com.assaabloy.shared.dsr.model.internal.log.LogFamily;
import com.assaabloy.shared.dsr.model.internal.log.LogOrigin;
import com.assaabloy.shared.dsr.model.internal.log.LogOriginType;
import com.assaabloy.shared.dsr.sargent.log.LogMapperSxPx;
import com.assaabloy.shared.dsr.sargent.r3.generated.Event;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.AlarmLogRecord;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.DeclinedRecord;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.EventLogRecord;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is default class for {@code SargentLog} event parsing.
 * Parsing of each event type Event Log, Declined and Alarm.
 *
 */

class SargentLogParser {

    private static final Logger LOGGER = LogManager.getLogger(SargentLogParser.class);

    /**
     * This method returns {@code LogEntry} for Event Log Record
     *
     * @param eventLogRecord {@code EventLogRecord} is event log created on the lock.
     * @return the log entry
     */
    static LogEntry parseEventLogRecord(EventLogRecord eventLogRecord) {
        // This returns null for an unrecognised event number (getEvent() is null), for EVENT_LAST
        // and for events LogMapperSxPx ignores. Callers must accept null; the list overload drops
        // these.
        LogEntry logEntry = null;
        if(eventLogRecord.getEvent() == null) {
            LOGGER.error("Unknown Event Received from the lock. Event Number = {}", eventLogRecord.getEventNumber());
        } else if(Event.EVENT_LAST.equals(eventLogRecord.getEvent()) ) {
            LOGGER.error("Event Last Received from the lock. Event Number = {}", eventLogRecord.getEventNumber());
        } else if(LogMapperSxPx.ignoredEvent(eventLogRecord.getEvent())) {
            LOGGER.error("Ignored Event Received from the lock. Event Number = {}", eventLogRecord.getEventNumber());
        } else {
            LogOrigin logOrigin = new LogOrigin();
            logOrigin.setLogOriginType(LogOriginType.CONTROLLER);
            // The log code comes from the event mapping, and the timestamp is the record's own
            // date rather than the time of parsing.
            LogEntryBuilder logEntryBuilder = new LogEntryBuilder(LogFamily.GENERAL, LogMapperSxPx.convertEvent(eventLogRecord.getEvent()), logOrigin, eventLogRecord.getDate());
            // The user number must be non-null, or longValue() throws NullPointerException.
            logEntryBuilder.addIntData("userNumber", eventLogRecord.getUserNumber().longValue());
            // This keeps the raw event name next to the mapped code, so the device-specific event
            // is not lost when several events map to one code.
            logEntryBuilder.addStringData("proprietaryCode", eventLogRecord.getEvent().toString());
            logEntry = logEntryBuilder.getLogEntry();
        }
        return logEntry;
    }
    /**
     * This method returns the {@code LogEntry} for Event Log Record list
     *
     * @param logRecord {@code List<EventLogRecord>} is event log List
     * @param doorId    as input passed
     * @return {@code List<LogEntry> }
     */
    static List<LogEntry> parseEventLogRecord(List<EventLogRecord> logRecord,String doorId){
        // Capacity is the input size, but the result can be shorter because null entries are
        // dropped. An empty list gives an empty result.
        List<LogEntry> logEventList = new ArrayList<>(logRecord.size());
        for (EventLogRecord eventLogRecord : logRecord) {
            LogEntry logEntry = parseEventLogRecord(eventLogRecord);
            if (logEntry != null) {
                logEventList.add(logEntry);
            }
        }
        LOGGER.debug("For door id {} size of event Log List {}", doorId, logEventList.size());
        return logEventList;
    }

    /**
     * This method returns {@code LogEntry} for Declined Record
     *
     * @param declinedRecord
     * @return the log entry
     */
    static LogEntry parseDeclinedRecord(DeclinedRecord declinedRecord) {
        LogOrigin logOrigin = new LogOrigin();
        logOrigin.setLogOriginType(LogOriginType.CONTROLLER);
        // Declined records are never filtered. Every record becomes ACCESS/ACCESS_DENIED, and this
        // method never returns null.
        LogEntryBuilder logEntryBuilder = new LogEntryBuilder(LogFamily.ACCESS, LogCode.ACCESS_DENIED, logOrigin, declinedRecord.getDate());
        logEntryBuilder.addIntData("userNumber", declinedRecord.getUserNumber().longValue());
        logEntryBuilder.addStringData("primaryCredential", declinedRecord.getPrimaryCredential());
        logEntryBuilder.addStringData("auxCredential", declinedRecord.getAuxCredential());
        // Both credential types must be non-null because toString() is called directly. Only the
        // bit count has a null default, "0".
        logEntryBuilder.addStringData("primaryCredentialType", declinedRecord.getPrimaryCredentialType().toString());
        logEntryBuilder.addStringData("auxCredentialType", declinedRecord.getAuxCredentialType().toString());
        logEntryBuilder.addStringData("primaryCredentialBits", declinedRecord.getPrimaryCredentialBits() !=null ? declinedRecord.getPrimaryCredentialBits().toString() : "0");
        return logEntryBuilder.getLogEntry();
    }

    /**
     * This method returns the {@code LogEntry} for Declined Record list
     *
     * @param logRecord {@code List<DeclinedRecord>} is Declined Log List
     * @param doorId    as input passed
     * @return {@code List<LogEntry> }
     */
    static List<LogEntry> parseDeclinedRecord(List<DeclinedRecord> logRecord, String doorId) {
        // One entry is made per record, so the output size always equals the input size.
        List<LogEntry> logEventList = new ArrayList<>(logRecord.size());
        for (DeclinedRecord declinedRecord : logRecord) {
            logEventList.add(parseDeclinedRecord(declinedRecord));
        }
        LOGGER.debug("For door id {} size of Decline Log event List {}", doorId, logEventList.size());
        return logEventList;
    }

    /**
     * This method returns {@code LogEntry} for Alarm Log Record
     *
     * @param alarmLogRecord
     * @param doorId         as input passed
     * @return the log entry
     */
    static LogEntry parseAlarmLogRecord(AlarmLogRecord alarmLogRecord, String doorId) {
        // A null alarm id means the alarm number was not recognised. Like ignored alarms, it
        // yields null.
        if (alarmLogRecord.getAlarmId() == null) {
            LOGGER.error("For door id {} Unknown alarm received from the lock. Alarm Number = {}", doorId, alarmLogRecord.getAlarmNumber());
            return null;
        } else if (LogMapperSxPx.ignoredAlarm(alarmLogRecord.getAlarmId())) {
            LOGGER.error("For door id {} Ignored alarm received from the lock. Alarm id = {}", doorId, alarmLogRecord.getAlarmId());
            return null;
        } else {
            LOGGER.debug("For door id {} Alarm Number = {}", doorId, alarmLogRecord.getAlarmNumber());

            // Only the converted code is read from this entry. The entry returned is built
            // separately by the builder.
            LogEntry logEntry = new LogEntry();
            logEntry.setCode(LogMapperSxPx.convertAlarm(alarmLogRecord.getAlarmId()));

            LogOrigin logOrigin = new LogOrigin();
            logOrigin.setLogOriginType(LogOriginType.CONTROLLER);
            LogEntryBuilder logEntryBuilder = new LogEntryBuilder(LogFamily.ALARM, logEntry.getCode(), logOrigin, alarmLogRecord.getDate());
            logEntryBuilder.addIntData("userNumber", alarmLogRecord.getUserNumber().longValue());
            logEntryBuilder.addStringData("proprietaryCode", alarmLogRecord.getAlarmId().toString());

            return logEntryBuilder.getLogEntry();
        }
    }

    /**
     * This method returns the {@code LogEntry} for Alarm Log Record list
     *
     * @param logRecord {@code List<AlarmLogRecord>} is alarm log List
     * @param doorId    as input passed
     * @return {@code List<LogEntry> }
     */
    static List<LogEntry> parseAlarmRecord(List<AlarmLogRecord> logRecord, String doorId) {
        // Alarms that yield null are skipped, so the result may be shorter than the input.
        List<LogEntry> logEventList = new ArrayList<>(logRecord.size());
        for (AlarmLogRecord alarmLogRecord : logRecord) {
            LogEntry logEntry = parseAlarmLogRecord(alarmLogRecord, doorId);
            if (logEntry != null) {
                logEventList.add(logEntry);
            }
        }
        LOGGER.debug("For door id {}  size of Alarm Log event List {} ", doorId, logEventList.size());
        return logEventList;
    }


}
