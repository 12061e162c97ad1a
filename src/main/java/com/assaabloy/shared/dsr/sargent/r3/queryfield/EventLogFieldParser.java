/*
 * Entry points for event log records in two input forms. A byte array is split into a two-byte
 * record number and a body that EventLogRecordFieldParser parses. An upstream-field list is
 * delegated to EventLogRecordV2FieldParser. Each static parseEventLogRecord overload uses a new
 * parser, so nothing is shared between calls.
 */
package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.response.UpstreamDataField;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;

import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EventLogFieldParser implements FieldParser<EventLogRecord> {

    @Override
    public EventLogRecord getValue() {
    	return eventLogRecord;
        }

        private EventLogRecord eventLogRecord;

        private static final Logger LOGGER = LogManager.getLogger(EventLogFieldParser.class);

    
    @Override
	public void loadFromByteArray(byte[] data) {
		// The body starts after the two record-number bytes, and input shorter than two bytes
		// makes copyOfRange throw.
		int index=2;
		// Reuse the existing parser for the bytes after the record number
        byte[] recordData = Arrays.copyOfRange(data, index, data.length);       
        EventLogRecord parsedRecord = EventLogRecordFieldParser.parseEventLogRecord(recordData);
        index=0;
        // This reads data[0] and then data[1]. Setting the number after the body parse means it
        // overrides anything that parser stored.
        byte[] recordNumberBytes = new byte[]{ data[index++] , data[index] };
        parsedRecord.setRecordNumber(ByteUtils.unsignedShortToIntInverseByteOrder(recordNumberBytes));
        this.eventLogRecord = parsedRecord;
		
	}  


    public static EventLogRecord parseEventLogRecord(byte[] data) {
        LOGGER.debug("Executing parseEventLogRecord");
        EventLogFieldParser elrParser = new EventLogFieldParser();
        elrParser.loadFromByteArray(data);
        return elrParser.getValue();
    }
    
    public static EventLogRecord parseEventLogRecord(List<? extends UpstreamDataField> upstreamDataFields) {
        LOGGER.debug("Executing parseEventLogRecord");
        EventLogFieldParser elrParser = new EventLogFieldParser();
        elrParser.loadFromUpstreamDataField(upstreamDataFields);
        return elrParser.getValue();
    }
    
    @Override
	public void loadFromUpstreamDataField(List<? extends UpstreamDataField> upstreamDataFields) {
		this.eventLogRecord = EventLogRecordV2FieldParser.parseEventLogRecord(upstreamDataFields);		
	}

    /**
     * This always throws; records can be read but not encoded.
     */
    @Override
    public byte[] toByteArray() {
        throw new UnsupportedOperationException("Not yet implemented toByteArray");
    }

}
