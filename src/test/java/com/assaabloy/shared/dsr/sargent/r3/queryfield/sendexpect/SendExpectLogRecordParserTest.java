/*
 * Checks how SendExpectLogRecordParser reads a send-expect log from a run of records. Each record
 * is a length byte that counts itself and the type byte, then a type byte taken from an
 * UpstreamField ordinal, then the payload. The offset payload is read low byte first, data bytes
 * become text, and the end-of-data record only sets the end flag. A record whose length cannot be
 * read makes the whole result null.
 */
package com.assaabloy.shared.dsr.sargent.r3.queryfield.sendexpect;

import static com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamField.UPSTREAMFIELD_SENDEXPECTLOG_DATA;
import static com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamField.UPSTREAMFIELD_SENDEXPECTLOG_ENDOFDATA;
import static com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamField.UPSTREAMFIELD_SENDEXPECTLOG_OFFSET;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SendExpectLogRecordParserTest {

    private static final int OFFSET = UPSTREAMFIELD_SENDEXPECTLOG_OFFSET.ordinal();
    private static final int DATA = UPSTREAMFIELD_SENDEXPECTLOG_DATA.ordinal();
    private static final int END = UPSTREAMFIELD_SENDEXPECTLOG_ENDOFDATA.ordinal();

    /**
     * Each int is narrowed to a byte, so values such as 0xEE fit.
     */
    private static SendExpectLogRecord parse(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) values[i];
        }
        SendExpectLogRecordParser parser = new SendExpectLogRecordParser();
        parser.loadFromByteArray(data);
        return parser.getValue();
    }

    @Test
    void readsOffsetDataAndEndOfData() {
        // 4, OFFSET, 0x34, 0x12 carries two payload bytes read as 0x1234. 5, DATA carries three
        // bytes of text, and 2, END has no payload.
        SendExpectLogRecord record = parse(4, OFFSET, 0x34, 0x12, 5, DATA, 'O', 'K', '\n', 2, END);
        assertEquals(0x1234, record.getOffset());
        assertEquals("OK\n", record.getLogData());
        assertTrue(record.isEndOfFile());

        // one-byte records and an offset record too short for an offset are skipped
        SendExpectLogRecord partial = parse(1, 3, OFFSET, 9, 3, DATA, 'x');
        assertEquals(0, partial.getOffset());
        assertEquals("x", partial.getLogData());
        assertFalse(partial.isEndOfFile());
    }

    @Test
    void badLengthIsLoggedAndSkipped() {
        assertNull(parse(4, OFFSET, 1));
        assertNull(parse(0, DATA));
        assertNull(parse(2, 0xEE));
    }
}
