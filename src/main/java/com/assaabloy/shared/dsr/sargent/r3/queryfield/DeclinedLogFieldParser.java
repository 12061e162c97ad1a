/*
 * Entry points for declined-access log records in two input forms. A raw byte array is split into
 * a two-byte record number and a body that DeclinedRecordFieldParser parses. A list of upstream
 * fields is handed straight to DeclinedRecordV2FieldParser. Each static parseDeclinedRecord
 * overload creates a fresh parser per call and returns its value.
 */
package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.response.UpstreamDataField;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;

import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeclinedLogFieldParser implements FieldParser<DeclinedRecord> {

    @Override
    public DeclinedRecord getValue() {
	return record;
    }

    private DeclinedRecord record;

    private static final Logger LOGGER = LogManager.getLogger(DeclinedLogFieldParser.class);

    /**
     * Parses a declined record from a byte array whose first two bytes hold the record number.
     * The list-based variant is:
     *   parseDeclinedRecord(List<? extends UpstreamDataField> upstreamDataFields) 
     */
    public static DeclinedRecord parseDeclinedRecord(byte[] data) {
    	LOGGER.debug("Executing parseDeclinedRecord");
        DeclinedLogFieldParser parserDeclinedLog = new DeclinedLogFieldParser();
        parserDeclinedLog.loadFromByteArray(data);
        return parserDeclinedLog.getValue();
    }
    
    /**
     * This is the list form of the parse; the result is whatever DeclinedRecordV2FieldParser
     * builds, with credential types defaulting to NONE.
     */
    public static DeclinedRecord parseDeclinedRecord(List<? extends UpstreamDataField> upstreamDataFields) {
    	LOGGER.debug("Executing parseDeclinedRecord");
        DeclinedLogFieldParser parserDeclinedLog = new DeclinedLogFieldParser();
        parserDeclinedLog.loadFromUpstreamDataField(upstreamDataFields);
        return parserDeclinedLog.getValue();
    }
    
    

    
    @Override
	public void loadFromByteArray(byte[] data) {
		// The body starts after the two record-number bytes. Input shorter than two bytes makes
		// copyOfRange throw, and exactly two bytes hands the inner parser an empty body.
		int index=2;
		// Reuse the existing parser for the bytes after the record number
        byte[] recordData = Arrays.copyOfRange(data, index, data.length);       
        DeclinedRecord parsedRecord = DeclinedRecordFieldParser.parseDeclinedRecord(recordData);
        index=0;
        // The post-increment reads data[0] and then data[1], keeping wire order for the
        // inverse-byte-order helper. The number is set after the inner parse, so it replaces any
        // record number that parser stored.
        byte[] recordNumberBytes = new byte[]{ data[index++] , data[index] };
        parsedRecord.setRecordNumber(ByteUtils.unsignedShortToIntInverseByteOrder(recordNumberBytes));
        this.record = parsedRecord;
		
	}    
    
    @Override
	public void loadFromUpstreamDataField(List<? extends UpstreamDataField> upstreamDataFields) {
		record = DeclinedRecordV2FieldParser.parseDeclinedRecord(upstreamDataFields);
	}

	@Override
    public byte[] toByteArray() {
        throw new UnsupportedOperationException("Method not implemented");
    }

    


}
