/*
 * Turns one unsolicited upstream response from a door into at most one log entry. The upstream
 * command picks the path: legacy commands are read field by field in a switch, and V2 commands are
 * parsed from the whole field list at once. Record data goes through the queryfield parsers and
 * then SargentLogParser, which returns null for unknown or ignored events and alarms. The instance
 * keeps the last command, the last parsed serial number and the last legacy record field, and
 * callers read them through the getters after transform. None of these is reset at the start of a
 * call, so a value can carry over from an earlier response.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.model.internal.log.LogCode;
import com.assaabloy.shared.dsr.model.internal.log.LogEntry;
import com.assaabloy.shared.dsr.model.internal.log.LogEntryBuilder;
import com.assaabloy.shared.dsr.model.internal.log.LogFamily;
import com.assaabloy.shared.dsr.model.internal.log.LogOrigin;
import com.assaabloy.shared.dsr.model.internal.log.LogOriginType;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamField;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.AlarmLogRecord;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.AlarmRecordFieldParser;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.AlarmRecordV2FieldParser;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.DeclinedRecord;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.DeclinedRecordFieldParser;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.DeclinedRecordV2FieldParser;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.EventLogRecord;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.EventLogRecordFieldParser;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.EventLogRecordV2FieldParser;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.FieldParser;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.IntegerFieldParser;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.StringFieldParser;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommandTypeHasdata;
import com.assaabloy.shared.dsr.sargent.r3.response.UpstreamDataField;
import com.assaabloy.stg.commons.collections.Transformer;

import java.math.BigInteger;
import java.util.Date;

/**
 * Transforms unsolicited upstream responses from the door into log entries
 *
 */
public class UnsolicitedEventToLogDataTransformer implements Transformer<ResponseCommandTypeHasdata, LogEntry> {

    /**
     * Set only by the three legacy record fields and never cleared, so after a response without
     * such a field it still holds the field from an earlier call.
     */
    private UpstreamDataField transformedUpstreamDataField;

    /**
     * Parsed serial number if available
     */
    private FieldParser<String> serialNumberParser;
    /**
     * Upstream command received from the door
     */
    private UpstreamCommand upstreamCommand;

    @Override
    public LogEntry transform(ResponseCommandTypeHasdata responseCommandTypeHasdata) {
        upstreamCommand = responseCommandTypeHasdata.getUpstreamCommand();
        LogEntry logEntry = null;
        LogEntryBuilder logEntryBuilder = null;
        // A remote authorization request starts with an ALARM entry stamped with the current time.
        // isValidEntry also accepts this command, so its NAR, PIN and similar fields then go
        // through the switch below and are added to this builder.
        if (upstreamCommand.equals(UpstreamCommand.UPSTREAMCOMMAND_RMTAUTHREQUEST)) {
            LogOrigin logOrigin = new LogOrigin();
            logOrigin.setLogOriginType(LogOriginType.DOOR);
            logEntryBuilder = new LogEntryBuilder(LogFamily.ALARM, LogCode.REMOTE_AUTHORIZATION_REQUEST, logOrigin, new Date());
            logEntry = logEntryBuilder.getLogEntry();
        }
        if (isValidEntry(responseCommandTypeHasdata)) {
            for (UpstreamDataField upstreamDataField : responseCommandTypeHasdata.getUpstreamDataFields()) {

                // Record and count fields replace logEntry. Scalar fields instead add data to
                // whatever builder exists at that point in this call.
                switch (upstreamDataField.getUpstreamField()) {
                    case UPSTREAMFIELD_SERIALNUMBER:
                        serialNumberParser = StringFieldParser.parseSerialNumberData(upstreamDataField.getUpstreamData());
                        break;
                    case UPSTREAMFIELD_ALARMRECORDCOUNT:
                        // fall-through
                    case UPSTREAMFIELD_EVENTLOGRECORDCOUNT:
                        // fall-through
                    case UPSTREAMFIELD_DECLINEDRECORDCOUNT:
                        LogOrigin logOrigin = new LogOrigin();
                        logOrigin.setLogOriginType(LogOriginType.CONTROLLER);
                        logEntryBuilder = new LogEntryBuilder(LogFamily.GENERAL, LogCode.PROPRIETARY, logOrigin, new Date());
                        // A count field makes a new GENERAL/PROPRIETARY entry whose single int
                        // value is keyed by the field's enum name, so a later scalar field in the
                        // same response goes to this builder.
                        logEntryBuilder.addIntData(upstreamDataField.getUpstreamField().toString(), IntegerFieldParser.parseIntData(upstreamDataField.getUpstreamData()).getValue().longValue());
                        logEntry = logEntryBuilder.getLogEntry();
                        break;
                    case UPSTREAMFIELD_DECLINEDRECORD:
                        // The record entry comes from its own builder inside SargentLogParser, and
                        // logEntryBuilder is not replaced here.
                        DeclinedRecord declinedRecord = DeclinedRecordFieldParser.parseDeclinedRecord(upstreamDataField.getUpstreamData());
                        logEntry = SargentLogParser.parseDeclinedRecord(declinedRecord);
                        transformedUpstreamDataField = upstreamDataField;
                        break;
                    case UPSTREAMFIELD_EVENTLOGRECORD:
                        EventLogRecord eventLogRecord = EventLogRecordFieldParser.parseEventLogRecord(upstreamDataField.getUpstreamData());
                        logEntry = SargentLogParser.parseEventLogRecord(eventLogRecord);
                        transformedUpstreamDataField = upstreamDataField;
                        break;
                    case UPSTREAMFIELD_ALARMRECORD:
                        AlarmLogRecord alarmLogRecord = AlarmRecordFieldParser.parseEventLogRecord(upstreamDataField.getUpstreamData());
                        // An empty door id is passed, so the parser's log messages for this record
                        // show a blank door id.
                        logEntry = SargentLogParser.parseAlarmLogRecord(alarmLogRecord, "");
                        transformedUpstreamDataField = upstreamDataField;
                        break;
                    case UPSTREAMFIELD_NAR:
                        // Adds the value under the field's enum name to the builder created
                        // earlier in this call, either by the auth-request branch or by a count
                        // field.
                        logEntryBuilder.addIntData(upstreamDataField.getUpstreamField().toString(), IntegerFieldParser.parseIntData(upstreamDataField.getUpstreamData()).getValue().longValue());
                        break;
                    case UPSTREAMFIELD_SEQUENCENUMBER:
                        logEntryBuilder.addIntData(upstreamDataField.getUpstreamField().toString(), IntegerFieldParser.parseIntData(upstreamDataField.getUpstreamData()).getValue().longValue());
                        break;
                    case  UPSTREAMFIELD_RESPONSEWINDOW:
                        // The raw bytes are read as a signed big-endian two's-complement number.
                        // For example, bytes 0x01 0x2C give 300, and a first byte of 0x80 or
                        // higher gives a negative value.
                        logEntryBuilder.addIntData(upstreamDataField.getUpstreamField().toString(), new BigInteger(upstreamDataField.getUpstreamData()).longValue());
                        break;
                    case UPSTREAMFIELD_ENTRYDEVICE:
                        logEntryBuilder.addIntData(upstreamDataField.getUpstreamField().toString(), new BigInteger(upstreamDataField.getUpstreamData()).longValue());
                        break;
                    case UPSTREAMFIELD_PPMIFIELDTYPE:
                        logEntryBuilder.addIntData(upstreamDataField.getUpstreamField().toString(), new BigInteger(upstreamDataField.getUpstreamData()).longValue());
                        break;
                    case UPSTREAMFIELD_PIN:

                        // The bytes are decoded with the platform default charset, and trim
                        // removes leading and trailing characters at or below the space character,
                        // such as padding.
                        String pin = new String(upstreamDataField.getUpstreamData());
                        logEntryBuilder.addStringData(upstreamDataField.getUpstreamField().toString(),pin.trim());
                        break;
                    case UPSTREAMFIELD_NETWORKLOG_RECORD:
                        String data = new String(upstreamDataField.getUpstreamData());
                        logEntryBuilder.addStringData(upstreamDataField.getUpstreamField().toString(),data.trim());
                        break;
                    default:
                        break;
                }
            }
        } else if (isValidEntryForEnhancedMode(responseCommandTypeHasdata)){
            // The serial number is taken from the field list first. The V2 parsers then receive
            // the whole field list, not one field's bytes.
            for(UpstreamDataField upstreamDataField : responseCommandTypeHasdata.getUpstreamDataFields()){
                if(upstreamDataField.getUpstreamField() == UpstreamField.UPSTREAMFIELD_SERIALNUMBER) {
                    this.serialNumberParser = StringFieldParser.parseSerialNumberData(upstreamDataField.getUpstreamData());
                }
            }
            // transformedUpstreamDataField is not updated on this path, so after a V2 record it
            // may still point to a legacy field from an earlier call.
            switch(responseCommandTypeHasdata.getUpstreamCommand()){
                case UPSTREAMCOMMAND_RMTDECLINEDRECORDV2:
                    DeclinedRecord declinedRecord = DeclinedRecordV2FieldParser.parseDeclinedRecord(responseCommandTypeHasdata.getUpstreamDataFields());
                    logEntry = SargentLogParser.parseDeclinedRecord(declinedRecord);
                    break;
                case UPSTREAMCOMMAND_RMTEVENTLOGRECORDV2:
                    EventLogRecord eventLogRecord = EventLogRecordV2FieldParser.parseEventLogRecord(responseCommandTypeHasdata.getUpstreamDataFields());
                    logEntry = SargentLogParser.parseEventLogRecord(eventLogRecord);
                    break;
                case UPSTREAMCOMMAND_RMTALARMRECORDV2:
                    AlarmLogRecord alarmLogRecord = AlarmRecordV2FieldParser.parseEventLogRecord(responseCommandTypeHasdata.getUpstreamDataFields());
                    logEntry = SargentLogParser.parseAlarmLogRecord(alarmLogRecord, "");
                    break;
                default:
                    break;
            }
        }
        return logEntry;
    }

    /**
     * Holds the parser from the most recent serial number field seen by transform in any call, or
     * null if none has been seen yet.
     */
    public FieldParser<String> getSerialNumberParser() {
        return serialNumberParser;
    }

    /**
     * Returns the last legacy record field that transform turned into an entry.
     */
    public UpstreamDataField getTransformedUpstreamDataField() {
        return transformedUpstreamDataField;
    }

    /**
     * Returns the command of the most recent response passed to transform.
     */
    public UpstreamCommand getUpstreamCommand() {
        return upstreamCommand;
    }

    /**
     * True only for the three warning commands. transform itself does not call this, so callers
     * must check it themselves if they want to skip warnings.
     */
    public boolean isIgnoredEntry(ResponseCommandTypeHasdata response) {
        return response.getUpstreamCommand() == UpstreamCommand.UPSTREAMCOMMAND_EVENTLOGWARNING
                || response.getUpstreamCommand() == UpstreamCommand.UPSTREAMCOMMAND_ALARMWARNING
                || response.getUpstreamCommand() == UpstreamCommand.UPSTREAMCOMMAND_DECLINEDWARNING;
    }

    /**
     * Selects the field-by-field path in transform. It includes the remote authorization request,
     * so that request's fields are read into the builder transform created for it.
     */
    public boolean isValidEntry(ResponseCommandTypeHasdata response) {
        return response.getUpstreamCommand() == UpstreamCommand.UPSTREAMCOMMAND_RMTALARMRECORD ||
                response.getUpstreamCommand() == UpstreamCommand.UPSTREAMCOMMAND_RMTEVENTLOGRECORD ||
                response.getUpstreamCommand() == UpstreamCommand.UPSTREAMCOMMAND_RMTDECLINEDRECORD ||
                response.getUpstreamCommand().equals(UpstreamCommand.UPSTREAMCOMMAND_RMTAUTHREQUEST);
    }

    /**
     * Selects the V2 path, which is tried only when isValidEntry is false. Each of the three
     * commands maps to one case of the switch in transform.
     */
    public boolean isValidEntryForEnhancedMode(ResponseCommandTypeHasdata response) {
        return response.getUpstreamCommand() == UpstreamCommand.UPSTREAMCOMMAND_RMTALARMRECORDV2 ||
                response.getUpstreamCommand() == UpstreamCommand.UPSTREAMCOMMAND_RMTEVENTLOGRECORDV2 ||
                response.getUpstreamCommand() == UpstreamCommand.UPSTREAMCOMMAND_RMTDECLINEDRECORDV2;
    }
}
