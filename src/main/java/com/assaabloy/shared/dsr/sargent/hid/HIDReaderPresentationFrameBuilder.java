/*
 * Builds the request frames sent to a door's HID reader and reads its reply frames; the builder
 * itself holds no state. buildFrame writes the primitive TLVs one after another. It then wraps
 * them once per OID byte, from the innermost out, and adds the two length bytes and the CRC.
 * decodeFrame works in reverse: it checks the length and the CRC, and uses readTlv to step down
 * through the constructed TLVs that the OID names. It then collects the primitive TLVs until it
 * meets the filler byte. encodeLength and readTlv are the two halves of the TLV length codec, and
 * URTErrorMessage holds fixed error frames in hex, worked out once.
 */
package com.assaabloy.shared.dsr.sargent.hid;

import com.assaabloy.shared.dsr.sargent.HIDCommandRequest;
import com.assaabloy.shared.dsr.sargent.HIDCommandResponse;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;
import com.assaabloy.shared.dsr.sargent.util.CRC16;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds and reads the frames exchanged with a door's HID reader through the lock. A frame is:
 * <ul>
 * <li>two length bytes, high byte first, counting the body;</li>
 * <li>the body: for each byte of the command's OID a constructed context-specific TLV whose tag
 * number is that byte, one inside the other, the innermost holding the command's primitive TLVs
 * as {@link HIDCommandRequest} makes them; filler bytes may follow the last TLV;</li>
 * <li>a CRC-16/CCITT over the length bytes and the body, high byte first.</li>
 * </ul>
 * A whole frame is thus its declared length plus 4 bytes. TLV lengths are written as
 * HIDCommandRequest writes them: up to 127 in one byte, from 128 up 0x80 plus the count of length
 * bytes, then those bytes high byte first.
 */
public class HIDReaderPresentationFrameBuilder {

    private static final Logger READERLOGGER = LogManager.getLogger("readerLogger");

    /**
     * readTlv accepts at most this many long-form length bytes. Four of them can still set the
     * sign bit, which readTlv's length < 0 check rejects.
     */
    private static final int MAX_LENGTH_BYTES = 4;

    /**
     * ASN.1 tag class bits.
     */
    public enum ASN {
        ASN1_CLASS_CONTEXT_SPECIFIC(0x80);

        private final int value;

        ASN(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * ASN.1 primitive/constructed tag bit.
     */
    public enum PC {
        ASN1_PRIMITIVE(0x00),
        ASN1_CONSTRUCTED(0x20);

        private final int value;

        PC(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Errors the reader's transport sends in place of a reply. Each is a fixed frame whose body is
     * one TLV, tag 0x80 with the one-byte error code; {@link #getCrcValue()} gives that whole frame
     * in upper-case hex, ending in the CRC that sets it apart.
     */
    public enum URTErrorMessage {
        CRC_ERROR(1),
        TIMEOUT(2),
        UNKNOWN_COMMAND(3),
        BUSY(4);

        private final String crcValue;

        URTErrorMessage(int code) {
            // Two length bytes declare a 3-byte body: tag 0x80, length 1 and the code. The last
            // two slots are zeros until the CRC fills them, so CRC_ERROR starts 00 03 80 01 01.
            byte[] frame = { 0, 3, (byte) 0x80, 1, (byte) code, 0, 0 };
            // The CRC covers the five bytes before the CRC slots. Its first two bytes go out in
            // order, as buildFrame does.
            byte[] crc = ByteUtils.intToByteArray(CRC16.CRC16CCITT(frame, 0, 5));
            frame[5] = crc[0];
            frame[6] = crc[1];
            crcValue = HexStringUtils.toHex(frame);
        }

        public String getCrcValue() {
            return crcValue;
        }
    }

    /**
     * Builds the frame of a request: its primitive TLVs nested under its OID. A zero-length TLV
     * goes out as its tag and length 0 alone.
     */
    public byte[] buildFrame(HIDCommandRequest request) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Each TLV's length bytes arrive already encoded, so they are copied as they stand, not
        // re-encoded.
        for (HIDCommandRequest.Tlv_s tlv : request.getCommandPrimitiveTlvList()) {
            body.write(tlv.getTag());
            body.writeBytes(tlv.getLength());
            // A long-form length always starts with a byte of 0x81 or more. So only a short-form
            // length of zero skips the value.
            if (tlv.getLength()[0] != 0) {
                body.writeBytes(tlv.getValue());
            }
        }
        byte[] content = body.toByteArray();
        byte[] oid = request.getOID();
        // The loop walks the OID from the end, so the last OID byte wraps the TLVs first and
        // oid[0] ends up outermost. Example: OID {1, 2} and a 5-byte content give A2 05 plus the
        // content, then A1 07 around that, 9 bytes in all.
        for (int i = oid.length - 1; i >= 0; i--) {
            ByteArrayOutputStream outer = new ByteArrayOutputStream();
            // Adding the class and constructed bits gives the same result as OR only while the OID
            // byte leaves bits 0x80 and 0x20 clear.
            outer.write(oid[i] + ASN.ASN1_CLASS_CONTEXT_SPECIFIC.getValue() + PC.ASN1_CONSTRUCTED.getValue());
            outer.writeBytes(encodeLength(content.length));
            outer.writeBytes(content);
            content = outer.toByteArray();
        }
        // The frame is 2 length bytes, then the body, then 2 CRC bytes.
        byte[] frame = new byte[content.length + 4];
        System.arraycopy(ByteUtils.intToByteArray(content.length), 0, frame, 0, 2);
        System.arraycopy(content, 0, frame, 2, content.length);
        // The CRC runs over the length bytes and the body, offsets 0 to content.length + 1, and
        // lands in the last two bytes.
        System.arraycopy(ByteUtils.intToByteArray(CRC16.CRC16CCITT(frame, 0, content.length + 2)), 0, frame,
                content.length + 2, 2);
        return frame;
    }

    /**
     * Gives the short form below 128. Otherwise it gives 0x80 plus the count of length bytes, then
     * the length high byte first with leading zero bytes dropped. Example: 200 gives 81 C8, and
     * 300 gives 82 01 2C.
     */
    private static byte[] encodeLength(int length) {
        if (length < 0x80) {
            return new byte[] { (byte) length };
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(0);
        // Once a higher shift is non-zero, every lower shift is non-zero too, so only leading zero
        // bytes are skipped. write keeps just the low 8 bits of each shifted value.
        for (int shift = 24; shift >= 0; shift -= 8) {
            if (length >> shift != 0) {
                bytes.write(length >> shift);
            }
        }
        byte[] encoded = bytes.toByteArray();
        // Slot 0 was a placeholder; it is filled only now, when the number of length bytes that
        // follow is known.
        encoded[0] = (byte) (0x80 + encoded.length - 1);
        return encoded;
    }

    /**
     * Reads a reply frame back into its primitive TLVs. A frame that is short of its declared
     * length, fails its CRC, is not nested under the OID, or holds a TLV running past its parent
     * gives an empty list.
     *
     * @param frame the frame, from its length bytes on; bytes after its CRC are ignored
     * @param filler the byte that pads a body: where a tag would start, it ends the TLVs
     * @param oid the tag numbers of the constructed TLVs, outermost first
     * @return the reply, never null
     */
    public HIDCommandResponse decodeFrame(byte[] frame, byte filler, byte[] oid) {
        List<HIDCommandRequest.Tlv_s> tlvs = new ArrayList<>();
        // Four bytes is the least that can hold the length bytes and the CRC.
        if (frame == null || frame.length < 4) {
            READERLOGGER.warn("HID frame too short: " + HexStringUtils.toHex(frame));
            return new HIDCommandResponse(tlvs);
        }
        int bodyLength = ByteUtils.unsignedShortToInt(frame);
        int end = 2 + bodyLength;
        // The frame must hold the length bytes, the declared body and the CRC. Any bytes beyond
        // those are never read.
        if (end + 2 > frame.length) {
            READERLOGGER.warn("HID frame declares " + bodyLength + " bytes but has " + (frame.length - 4));
            return new HIDCommandResponse(tlvs);
        }
        // The CRC is recomputed over the length bytes and the body, and compared byte by byte with
        // the two bytes that follow the body.
        byte[] crc = ByteUtils.intToByteArray(CRC16.CRC16CCITT(frame, 0, end));
        if (crc[0] != frame[end] || crc[1] != frame[end + 1]) {
            READERLOGGER.warn("HID frame CRC mismatch: " + HexStringUtils.toHex(frame));
            return new HIDCommandResponse(tlvs);
        }
        // range holds the start and the exclusive end of the current parent's value. It begins as
        // the whole body.
        int[] range = { 2, end };
        // At each level only the first TLV in the range is checked against the OID byte. Whatever
        // follows it at that level is ignored.
        for (byte tagNumber : oid) {
            byte expected = (byte) (tagNumber + ASN.ASN1_CLASS_CONTEXT_SPECIFIC.getValue()
                    + PC.ASN1_CONSTRUCTED.getValue());
            int[] value = readTlv(frame, range[0], range[1]);
            // readTlv returns null when fewer than two bytes are left, so the tag at range[0] is
            // read only after that check has passed.
            if (value == null || frame[range[0]] != expected) {
                READERLOGGER.warn("HID frame not nested under OID " + HexStringUtils.toHex(oid));
                return new HIDCommandResponse(tlvs);
            }
            range = value;
        }
        int index = range[0];
        // A filler byte where a tag would start ends the list, so padding after the last TLV is
        // never parsed.
        while (index < range[1] && frame[index] != filler) {
            int[] value = readTlv(frame, index, range[1]);
            if (value == null) {
                READERLOGGER.warn("HID frame TLV at " + index + " runs past its parent");
                // Any TLVs already collected are dropped, so a partly read reply is never
                // returned.
                tlvs.clear();
                return new HIDCommandResponse(tlvs);
            }
            // Constructed TLVs at this level are skipped whole; their contents are not collected.
            if ((frame[index] & PC.ASN1_CONSTRUCTED.getValue()) == PC.ASN1_PRIMITIVE.getValue()) {
                tlvs.add(new HIDCommandRequest.Tlv_s(frame[index], Arrays.copyOfRange(frame, value[0], value[1])));
            }
            // The next TLV starts right after this value.
            index = value[1];
        }
        return new HIDCommandResponse(tlvs);
    }

    /**
     * @return where the value of the TLV at start begins and ends, or null when its length bytes
     *         or value run past limit
     */
    private static int[] readTlv(byte[] frame, int start, int limit) {
        // The tag and the first length byte must both lie before limit.
        if (start + 2 > limit) {
            return null;
        }
        int first = ByteUtils.unsignedByteToInt(frame[start + 1]);
        int valueStart = start + 2;
        int length = first;
        // Above 0x80, the low bits give the number of length bytes that follow. Example: 82 01 2C
        // has count 2 and length 300, and its value starts four bytes after the tag.
        if (first > 0x80) {
            int count = first - 0x80;
            // The length bytes themselves must also lie inside the parent before they are read.
            if (count > MAX_LENGTH_BYTES || valueStart + count > limit) {
                return null;
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | ByteUtils.unsignedByteToInt(frame[valueStart + i]);
            }
            valueStart += count;
        }
        // A negative length means four length bytes with the top bit set. Comparing against limit
        // - valueStart keeps the value inside its parent without risking overflow.
        if (length < 0 || length > limit - valueStart) {
            return null;
        }
        // The end is exclusive, which is what Arrays.copyOfRange and the next index expect.
        return new int[] { valueStart, valueStart + length };
    }
}
