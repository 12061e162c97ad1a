/*
 * Decodes a byte array of length-prefixed records into one SendExpectLogRecord. loadFromByteArray
 * walks the records, and populateSendExpectFtlRecord reads each record's field code from its
 * second byte to set the offset, the log text or the end flag. The offset, logData and endOfRecord
 * fields keep their values across records and across calls, so a reused parser carries earlier
 * values forward. Any exception is logged, and getValue then still returns the previous result, or
 * null.
 */
package com.assaabloy.shared.dsr.sargent.r3.queryfield.sendexpect;

import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamField;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.FieldParser;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SendExpectLogRecordParser implements FieldParser<SendExpectLogRecord> {

    /**
     * An offset record needs a length byte, a code byte and two offset bytes; shorter offset
     * records leave the offset unchanged.
     */
    private static final int MINIMUM_FTL_LENGTH_FOR_OFFSET = 4;
    /**
     * One-byte records have no field code and are stepped over.
     */
    private static final int MINIMUM_FTL_LENGTH = 2;

    private static final Logger LOGGER = LogManager.getLogger(SendExpectLogRecordParser.class);

    private SendExpectLogRecord sendExpectLogRecord;
    private int offset = 0;
    private String logData = "";
    private boolean endOfRecord;

    /**
     * Null until loadFromByteArray completes without throwing.
     */
    @Override
    public SendExpectLogRecord getValue() {
        return sendExpectLogRecord;
    }

    @Override
    public void loadFromByteArray(byte[] data) {
        try {
            int ftlLength;
            // Each record's first byte is its own total length, so the loop jumps by it; e.g.
            // {3,a,b,2,c} holds records at index 0 and 3.
            for (int i = 0; i < data.length; i += ftlLength) {
                ftlLength = ByteUtils.unsignedByteToInt(data[i]);
                // A zero length would never advance the loop, and a length past the end would
                // overrun the copy, so both abort the parse.
                if (ftlLength == 0 || ftlLength > data.length - i) {
                    throw new IllegalArgumentException("Invalid FTL length " + ftlLength + " at index " + i);
                }
                byte[] ftldata = new byte[ftlLength];
                System.arraycopy(data, i, ftldata, 0, ftlLength);
                if (ftlLength >= MINIMUM_FTL_LENGTH) {
                    populateSendExpectFtlRecord(ftldata);
                }
            }
            sendExpectLogRecord = new SendExpectLogRecord(offset, endOfRecord, logData);
        } catch (Exception e) {
            LOGGER.error("NetworkRecordFieldParser inside exception:", e);
        }
    }

    private void populateSendExpectFtlRecord(byte[] ftldata) {
        int upstreamFieldOrdinal = ByteUtils.unsignedByteToInt(ftldata[1]);
        UpstreamField upstreamField = UpstreamField.intToEnum(upstreamFieldOrdinal);

        switch (upstreamField) {
        case UPSTREAMFIELD_SENDEXPECTLOG_OFFSET:
            if (ftldata.length >= MINIMUM_FTL_LENGTH_FOR_OFFSET) {
                int offsetZeroByte = ByteUtils.unsignedByteToInt(ftldata[2]);
                int offsetFirstByte = ByteUtils.unsignedByteToInt(ftldata[3]);
                // Low byte first: bytes 0x34 then 0x12 give 0x12*0x100+0x34 = 0x1234.
                offset = offsetFirstByte * 0x100 + offsetZeroByte;
            }
            break;
        case UPSTREAMFIELD_SENDEXPECTLOG_DATA:
            // Equals ftldata.length, so the text is every byte after the length and code bytes,
            // decoded with the platform default charset.
            int dataLength = ByteUtils.unsignedByteToInt(ftldata[0]);
            byte[] dataArray = new byte[dataLength - 2];
            System.arraycopy(ftldata, 2, dataArray, 0, dataLength - 2);
            logData = new String(dataArray);
            break;
        case UPSTREAMFIELD_SENDEXPECTLOG_ENDOFDATA:
            endOfRecord = true;
            break;
        default:
            break;
        }
    }

    @Override
    public byte[] toByteArray() {
        throw new UnsupportedOperationException("Not yet implemented toByteArray");
    }
}
