package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.generated.FieldType;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads a declined log record in its first (V1) layout, without a record number: date and time
 * (six bytes, see {@link LogDateTimeFieldParser}), user number (two bytes, low byte first), then
 * the primary and the auxiliary credential, each as type (one byte), bit count (one byte) and
 * the credential in as many bytes as the bits fill. A credential the data stops before is left
 * out, its type staying FIELDTYPE_NONE.
 */
public final class DeclinedRecordFieldParser {


    private static final Logger LOGGER = LogManager.getLogger(DeclinedRecordFieldParser.class);

    private DeclinedRecordFieldParser() {
    }

    /**
     * @return the record, never null; without date and user when the data is too short for them
     */
    public static DeclinedRecord parseDeclinedRecord(byte[] data) {
        DeclinedRecord record = new DeclinedRecord();
        record.setPrimaryCredentialType(FieldType.FIELDTYPE_NONE);
        record.setAuxCredentialType(FieldType.FIELDTYPE_NONE);
        if (data.length < UserLogRecord.HEAD_LENGTH) {
            LOGGER.debug("Declined record of {} bytes [{}] left empty", data.length, HexStringUtils.toHex(data));
            return record;
        }
        int index = record.loadHead(data);

        int end = credentialEnd(data, index);
        if (end < 0) {
            return record;
        }
        record.setPrimaryCredentialType(FieldType.intToEnum(ByteUtils.unsignedByteToInt(data[index])));
        record.setPrimaryCredentialBits(ByteUtils.unsignedByteToInt(data[index + 1]));
        record.setPrimaryCredential(HexStringUtils.toHex(Arrays.copyOfRange(data, index + 2, end)));
        index = end;
        end = credentialEnd(data, index);
        if (end > 0) {
            record.setAuxCredentialType(FieldType.intToEnum(ByteUtils.unsignedByteToInt(data[index])));
            record.setAuxCredentialBits(ByteUtils.unsignedByteToInt(data[index + 1]));
            record.setAuxCredential(HexStringUtils.toHex(Arrays.copyOfRange(data, index + 2, end)));
        }
        return record;
    }

    /**
     * @return the index after the credential starting at index, or -1 if the data ends before it
     */
    private static int credentialEnd(byte[] data, int index) {
        if (data.length < index + 2) {
            return -1;
        }
        int end = index + 2 + (ByteUtils.unsignedByteToInt(data[index + 1]) + 7) / 8;
        if (end > data.length) {
            LOGGER.warn("Declined record credential at {} runs past the data [{}]", index, HexStringUtils.toHex(data));
            return -1;
        }
        return end;
    }
}
