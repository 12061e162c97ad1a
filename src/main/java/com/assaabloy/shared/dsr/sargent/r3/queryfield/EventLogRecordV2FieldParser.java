/*
 * Builds one EventLogRecord from a list of tagged upstream fields. Each tag selects how its bytes
 * are decoded: into the record number, the date via LogDateTimeFieldParser, the user number or an
 * Event enum value. The static parseEventLogRecord makes a fresh parser per call and returns its
 * result. An ENDOFDATA tag stamps the record with the end marker instead of a real number. The
 * byte-array methods always throw.
 */
package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.generated.Event;
import com.assaabloy.shared.dsr.sargent.r3.response.UpstreamDataField;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/******************************************************************************
 * Parser EventLogRecord information version 2 using UpstreamDataField structure.
 *****************************************************************************/
public class EventLogRecordV2FieldParser implements FieldParser<EventLogRecord> {
	
	// Record number 0xFFFF marks the end of the log data
	private final static int LAST_LOG_RECORD_NUMBER = ByteUtils.unsignedShortToInt(HexStringUtils.toByteArray("FFFF"));

	private static final Logger LOGGER = LogManager.getLogger(EventLogRecordV2FieldParser.class);
	
	/**
	 * This stays null until loadFromUpstreamDataField completes.
	 */
	private EventLogRecord eventLogRecord = null;

	@Override
	public EventLogRecord getValue() {
		return eventLogRecord;
	        }

	public static EventLogRecord parseEventLogRecord(List<? extends UpstreamDataField> upstreamDataFields) {
		LOGGER.debug("Executing parseEventLogRecord");
		EventLogRecordV2FieldParser elrParser = new EventLogRecordV2FieldParser();
		elrParser.loadFromUpstreamDataField(upstreamDataFields);
	        return elrParser.getValue();
	    }
	
	@Override
	public void loadFromUpstreamDataField(List<? extends UpstreamDataField> upstreamDataFields) {
		LOGGER.debug("Executing loadFromUpstreamDataField");
	
		// The record is built locally and published only at the end, so an exception while
		// decoding never makes a half-filled record visible through getValue.
		EventLogRecord record = new EventLogRecord();

		// List order matters: a later tag overwrites an earlier one with the same target, so
		// RECORD after ENDOFDATA replaces the 65535 marker. Tags with no case are skipped, and a
		// null list throws NullPointerException.
		for (UpstreamDataField upstreamDataField : upstreamDataFields) {
			byte[] upstreamField = upstreamDataField.getUpstreamData();
			
	        switch (upstreamDataField.getUpstreamField()) {
	    		case UPSTREAMFIELD_EVENTLOG_RECORD:
	    			record.setRecordNumber(ByteUtils.unsignedShortToIntInverseByteOrder(upstreamField));
	    			break;
	            case UPSTREAMFIELD_EVENTLOG_DATETIME:
	                LogDateTimeFieldParser date = new LogDateTimeFieldParser();
	                date.loadFromByteArray(upstreamField);
	                record.setDate(date.getFieldAsDate());
	                break;
	            case UPSTREAMFIELD_EVENTLOG_USERNO:
	                record.setUserNumber(ByteUtils.unsignedShortToIntInverseByteOrder(upstreamField));
	                break;
	            // Only the first byte is read, so empty data throws
	            // ArrayIndexOutOfBoundsException.
	            case UPSTREAMFIELD_EVENTLOG_EVENT:
	            	// See generated class Event
	                record.setEvent(Event.intToEnum(ByteUtils.unsignedByteToInt(upstreamField[0])));
	                break;
	            case UPSTREAMFIELD_EVENTLOG_ENDOFDATA:
	            	// Record number FFFF marks the end of data
	                record.setRecordNumber(LAST_LOG_RECORD_NUMBER);
	                break;
	        }
		}
		this.eventLogRecord = record;
    }

	@Override
	public void loadFromByteArray(byte[] data) {
		throw new UnsupportedOperationException("Not yet implemented loadFromByteArray");		
	}

	@Override
    public byte[] toByteArray() {
        throw new UnsupportedOperationException("Not yet implemented toByteArray");
    }

   

}
