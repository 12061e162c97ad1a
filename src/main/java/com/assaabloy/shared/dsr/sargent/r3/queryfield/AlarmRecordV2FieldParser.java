/*
 * Builds one AlarmLogRecord from a list of tagged upstream fields by decoding each field's bytes
 * according to its tag and setting the matching property on a fresh record. The static
 * parseEventLogRecord creates a throwaway parser, loads the list and returns the result, so calls
 * share no state. The date field goes to LogDateTimeFieldParser, and the alarm ID is mapped
 * through the generated AlarmID enum. Only the upstream-field path works; the byte-array methods
 * always throw.
 */
package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.generated.AlarmID;
import com.assaabloy.shared.dsr.sargent.r3.response.UpstreamDataField;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/******************************************************************************
 * Parser AlarmRecord information version 2 using UpstreamDataField structure.
 *****************************************************************************/
public class AlarmRecordV2FieldParser implements FieldParser<AlarmLogRecord> {

    /**
     * Both bytes are FF, so byte order cannot change the result: the value is 65535, the record
     * number used as the end-of-data marker.
     */
    private final static int LAST_LOG_RECORD_NUMBER = ByteUtils.unsignedShortToInt(
            HexStringUtils.toByteArray("FFFF"));
	
    @Override
    public AlarmLogRecord getValue() {
	return alarmLogRecord;
    }

    private AlarmLogRecord alarmLogRecord;
    private static final Logger LOGGER = LogManager.getLogger(AlarmRecordV2FieldParser.class);

    public static AlarmLogRecord parseEventLogRecord(
            List<? extends UpstreamDataField> upstreamDataFields) {
    	if (LOGGER.isDebugEnabled()) {
    		LOGGER.debug("Executing parseEventLogRecord");
    	}
        AlarmRecordV2FieldParser alarmRecordParser = new AlarmRecordV2FieldParser();
        alarmRecordParser.loadFromUpstreamDataField(upstreamDataFields);
        return alarmRecordParser.getValue();
    }

    @Override
    public void loadFromUpstreamDataField(List<? extends UpstreamDataField> upstreamDataFields) {
        // A new record is built on each call, and the field is assigned only after the loop, so an
        // exception while decoding leaves the earlier result of getValue unchanged.
        AlarmLogRecord record = new AlarmLogRecord();
        LOGGER.debug("Executing loadFromUpstreamDataField");
        // Fields are applied in list order, and tags without a case are ignored. A repeated tag
        // overwrites the earlier value, so whichever of RECORD and ENDOFDATA comes last decides
        // the record number.
        for (UpstreamDataField upstreamDataField : upstreamDataFields) {
        	
            byte[] upstreamField = upstreamDataField.getUpstreamData();
            
            switch (upstreamDataField.getUpstreamField()) {
            	case UPSTREAMFIELD_ALARMLOG_RECORD:
            		record.setRecordNumber(ByteUtils.unsignedShortToIntInverseByteOrder(upstreamField));
            		break;
                case UPSTREAMFIELD_ALARMLOG_DATETIME:
                    LogDateTimeFieldParser date = new LogDateTimeFieldParser();
                    date.loadFromByteArray(upstreamField);
                    record.setDate(date.getFieldAsDate());
                    break;
                case UPSTREAMFIELD_ALARMLOG_USERNO:
                    record.setUserNumber(ByteUtils.unsignedShortToIntInverseByteOrder(upstreamField));
                    break;
                case UPSTREAMFIELD_ALARMLOG_ALARMID:
                    // Only the first byte is read, so empty data throws
                    // ArrayIndexOutOfBoundsException.
                    record.setAlarmId(AlarmID.intToEnum(ByteUtils.unsignedByteToInt(upstreamField[0])));
                    AlarmID alarmId = record.getAlarmId();
                    // If AlarmID.intToEnum returns null, the alarm number becomes 0, the same as
                    // the ordinal of the enum's first constant.
                    record.setAlarmNumber((alarmId != null) ? alarmId.ordinal() : 0);
                    break;
                case UPSTREAMFIELD_ALARMLOG_ENDOFDATA:
                    // Record number FFFF marks the end of data
                    record.setRecordNumber(LAST_LOG_RECORD_NUMBER);
                    break;
            }
        }
        
        this.alarmLogRecord = record;
    }

	
    @Override
    public byte[] toByteArray() {
        throw new UnsupportedOperationException("Not yet implemented toByteArray");
    }

    @Override
    public void loadFromByteArray(byte[] data) {
        throw new UnsupportedOperationException("Method not implemented");
    }

}
