/*
 * Builds one DeclinedRecord from a list of tagged upstream fields, dispatching on each tag to
 * decode its bytes into the date, the record and user numbers, and up to two credentials: a
 * primary and an auxiliary. The static parseDeclinedRecord creates a fresh parser, loads the list
 * and returns the record, so calls share no state. A RECORD tag sets the record number, and an
 * ENDOFDATA tag sets it to the 0xFFFF end marker. Only the upstream-field path works; the
 * byte-array methods always throw.
 */
package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.generated.FieldType;
import com.assaabloy.shared.dsr.sargent.r3.response.UpstreamDataField;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/******************************************************************************
 * Parser DeclinedRecord information version 2 using UpstreamDataField structure.
 *****************************************************************************/
public class DeclinedRecordV2FieldParser implements FieldParser<DeclinedRecord> {
	
    private DeclinedRecord record;

    private static final Logger LOGGER = LogManager.getLogger(DeclinedRecordV2FieldParser.class);
	
	/**
	 * FF FF reads as 65535 in either byte order; this is the record number that marks the end of
	 * data.
	 */
	private final static int LAST_LOG_RECORD_NUMBER = ByteUtils.unsignedShortToInt(HexStringUtils.toByteArray("FFFF"));

	
    @Override
    public DeclinedRecord getValue() {
    	return record;
        }

        public static DeclinedRecord parseDeclinedRecord(List<? extends UpstreamDataField> upstreamDataFields) {
            LOGGER.debug("Executing DeclinedRecord");
            DeclinedRecordV2FieldParser declinedRecordParser = new DeclinedRecordV2FieldParser();
            declinedRecordParser.loadFromUpstreamDataField(upstreamDataFields);
            return declinedRecordParser.getValue();
        }
	
	@Override
	public void loadFromUpstreamDataField(List<? extends UpstreamDataField> upstreamDataFields) {
		  LOGGER.debug("Executing loadFromUpstreamDataField");
		// This local shadows the field, which is set only after the loop, so a failure partway
		// through leaves the previous result in place.
		DeclinedRecord record = new DeclinedRecord();	
		// Both types default to NONE, so a record that lacks a credential-type field reports NONE
		// rather than null.
		record.setPrimaryCredentialType(FieldType.FIELDTYPE_NONE);  
		record.setAuxCredentialType(FieldType.FIELDTYPE_NONE);   
		// Tags are applied in list order, and unmatched tags are ignored. A repeated tag
		// overwrites the earlier value, so if ENDOFDATA follows RECORD the number becomes 65535.
		for (UpstreamDataField upstreamDataField : upstreamDataFields) {
				
			byte[] upstreamField = upstreamDataField.getUpstreamData();
			
	        switch (upstreamDataField.getUpstreamField()) {
	    		case UPSTREAMFIELD_DECLINEDLOG_RECORD:
	    			record.setRecordNumber(ByteUtils.unsignedShortToIntInverseByteOrder(upstreamField));
	    			break;
	            case UPSTREAMFIELD_DECLINEDLOG_DATETIME:
	            	LogDateTimeFieldParser date = new LogDateTimeFieldParser();
	                date.loadFromByteArray(upstreamField);
	                record.setDate(date.getFieldAsDate());
	                break;
	            case UPSTREAMFIELD_DECLINEDLOG_USERNO:
	            	record.setUserNumber(ByteUtils.unsignedShortToIntInverseByteOrder(upstreamField));
	                break;
	            case UPSTREAMFIELD_DECLINEDLOG_CREDENTIAL1_TYPE:
	                // Only the first byte is read, so empty data throws
	                // ArrayIndexOutOfBoundsException.
	                record.setPrimaryCredentialType(FieldType.intToEnum(ByteUtils.unsignedByteToInt(upstreamField[0])));
	                break;
	            case UPSTREAMFIELD_DECLINEDLOG_CREDENTIAL1_BITS:
	            	// One or two bytes are accepted; for example, the single byte 0x1A gives 26.
	            	// Any other length leaves the bits unset. The two-byte case uses
	            	// unsignedShortToInt, not the inverse-order helper used for the record and
	            	// user numbers.
	            	if (upstreamField.length == 1) {
	            		record.setPrimaryCredentialBits(ByteUtils.unsignedByteToInt(upstreamField[0]));
	                } else if (upstreamField.length == 2) {
	                    record.setPrimaryCredentialBits(ByteUtils.unsignedShortToInt(upstreamField));
	                }
	                break;
	            case UPSTREAMFIELD_DECLINEDLOG_CREDENTIAL1_CREDENTIAL:
	                // The credential is stored as a hex string of the raw bytes rather than as a
	                // number, so credentials of any length fit.
	                record.setPrimaryCredential(HexStringUtils.toHex(upstreamField));
	                break;
	            case UPSTREAMFIELD_DECLINEDLOG_CREDENTIAL2_TYPE:
	                record.setAuxCredentialType(FieldType.intToEnum(ByteUtils.unsignedByteToInt(upstreamField[0])));
	                break;
	            case UPSTREAMFIELD_DECLINEDLOG_CREDENTIAL2_BITS:
	            	 // The auxiliary bits follow the same one-or-two-byte rule as the primary
	            	 // bits.
	            	 if (upstreamField.length == 1) {
	            		 record.setAuxCredentialBits(ByteUtils.unsignedByteToInt(upstreamField[0]));
	                } else if (upstreamField.length == 2) {
	                    record.setAuxCredentialBits(ByteUtils.unsignedShortToInt(upstreamField));
	                }
	                break;
	            case UPSTREAMFIELD_DECLINEDLOG_CREDENTIAL2_CREDENTIAL:
	            	record.setAuxCredential(HexStringUtils.toHex(upstreamField));
	                break;
	            case UPSTREAMFIELD_DECLINEDLOG_ENDOFDATA:
	                record.setRecordNumber(LAST_LOG_RECORD_NUMBER);
	                break;
	        }
		}
		this.record = record;
    }

	@Override
    public byte[] toByteArray() {
        throw new UnsupportedOperationException("Method not implemented");
    }

	@Override
	public void loadFromByteArray(byte[] data) {
		throw new UnsupportedOperationException("Method not implemented");		
	}



    

   

}
