/*
 * Holds one typed field of lock data and converts it to and from a wire record of one length byte,
 * one field byte and the data. toByteArray writes one record, and the static list form joins
 * records back to back. unmarshallList walks a buffer record by record, using each length byte to
 * find the next record. The data array is copied on the way in and on the way out, so an instance
 * cannot be changed after creation.
 */
package com.assaabloy.shared.dsr.sargent.r3.response;

import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamField;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One field of a HASDATA reply, an FTL record: {@code [length counting itself][UpstreamField
 * ordinal][data]}.
 */
public class UpstreamDataField {

    private static final Logger LOGGER = LogManager.getLogger(UpstreamDataField.class);

    /**
     * The header is the length byte plus the field byte, and the length counts both, so a record
     * with empty data has length 2.
     */
    private static final int HEADER_LENGTH = 2;
    /**
     * The length must fit one unsigned byte, which leaves at most 253 data bytes.
     */
    private static final int MAX_LENGTH = 0xFF;

    private final UpstreamField upstreamField;
    private final byte[] upstreamData;

    public UpstreamDataField(UpstreamField upstreamField, byte[] upstreamData) {
        this.upstreamField = upstreamField;
        this.upstreamData = upstreamData.clone();
    }

    public UpstreamField getUpstreamField() {
        return upstreamField;
    }

    public byte[] getUpstreamData() {
        return upstreamData.clone();
    }

    /**
     * @throws IllegalArgumentException if the data does not fit the one-byte length
     */
    public byte[] toByteArray() {
        int length = HEADER_LENGTH + upstreamData.length;
        if (length > MAX_LENGTH) {
            throw new IllegalArgumentException(upstreamField + " data too long: " + upstreamData.length + " bytes");
        }
        byte[] bytes = new byte[length];
        // Example: 3 data bytes give length 5 and the bytes [05, ordinal, d0, d1, d2].
        bytes[0] = (byte) length;
        bytes[1] = (byte) upstreamField.ordinal();
        System.arraycopy(upstreamData, 0, bytes, HEADER_LENGTH, upstreamData.length);
        return bytes;
    }

    static byte[] toByteArray(List<UpstreamDataField> fields) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (UpstreamDataField field : fields) {
            bytes.writeBytes(field.toByteArray());
        }
        // An empty list gives an empty array.
        return bytes.toByteArray();
    }

    /**
     * Reads the records from offset to the end of the data. Records of an unknown field are
     * logged and skipped.
     *
     * @throws IllegalArgumentException for a length that is too short or runs past the data
     */
    static List<UpstreamDataField> unmarshallList(byte[] data, int offset) {
        // An offset at or past the end of the data gives an empty list.
        List<UpstreamDataField> fields = new ArrayList<>();
        int length;
        for (int i = offset; i < data.length; i += length) {
            length = ByteUtils.unsignedByteToInt(data[i]);
            // A length below 2 would not step i past the header (0 would loop forever). A length
            // beyond the remaining bytes would read past the end. Both throw. Passing this check
            // also guarantees that data[i + 1] exists.
            if (length < HEADER_LENGTH || length > data.length - i) {
                throw new IllegalArgumentException("Invalid upstream field length " + length + " at index " + i);
            }
            int code = ByteUtils.unsignedByteToInt(data[i + 1]);
            UpstreamField field = UpstreamField.intToEnum(code);
            byte[] value = Arrays.copyOfRange(data, i + HEADER_LENGTH, i + length);
            // A skipped record is still consumed, because the loop steps by its length, so the
            // fields after it stay aligned.
            if (field == null) {
                LOGGER.warn("Skipping unknown upstream field {} [{}]", code, HexStringUtils.toHex(value));
            } else {
                fields.add(new UpstreamDataField(field, value));
            }
        }
        return fields;
    }

    @Override
    public String toString() {
        return upstreamField + " [" + HexStringUtils.toHex(upstreamData, " ") + "]";
    }
}
