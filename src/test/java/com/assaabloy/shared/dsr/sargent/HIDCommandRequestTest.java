/*
 * Round-trips HIDCommandRequest TLVs through HIDReaderPresentationFrameBuilder, checking how each
 * addTlv form is encoded. It also checks that decodeFrame stops at trailing filler and returns an
 * empty list for damaged frames or the wrong OID. show renders TLVs as tag/length/value hex, so
 * both directions compare against one expected string.
 */
package com.assaabloy.shared.dsr.sargent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.assaabloy.shared.dsr.sargent.hid.HIDReaderPresentationFrameBuilder;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;
import com.assaabloy.shared.dsr.sargent.util.CRC16;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class HIDCommandRequestTest {

    private final HIDReaderPresentationFrameBuilder builder = new HIDReaderPresentationFrameBuilder();

    private static String show(List<HIDCommandRequest.Tlv_s> tlvs) {
        StringBuilder text = new StringBuilder();
        for (HIDCommandRequest.Tlv_s tlv : tlvs) {
            // Tags are printed as two hex digits; the length field is printed as its raw hex
            // bytes.
            text.append(String.format("%02X", tlv.getTag())).append('/').append(HexStringUtils.toHex(tlv.getLength()))
                    .append('/').append(HexStringUtils.toHex(tlv.getValue())).append(' ');
        }
        return text.toString();
    }

    private static byte[] withCrc(byte[] frame) {
        // Recomputes the CRC over all but the last two bytes and writes it high byte first. Edited
        // frames still pass the CRC check, so only the intended damage is tested.
        byte[] crc = ByteUtils.intToByteArray(CRC16.CRC16CCITT(frame, 0, frame.length - 2));
        frame[frame.length - 2] = crc[0];
        frame[frame.length - 1] = crc[1];
        return frame;
    }

    @Test
    void requestTlvsTravelInAFrameAndDecodeBack() {
        HIDCommandRequest request = new HIDCommandRequest(new byte[] { 1, 2 });
        request.addTlv((byte) 1, 3, 0x012345);
        request.addTlv((byte) 2, 5, 7);
        request.addTlv((byte) 3, 4, 0x0A0B0C0D);
        request.addTlv((byte) 4);
        request.addTlv((byte) 5, (byte) 9);
        byte[] big = new byte[300];
        Arrays.fill(big, (byte) 0x55);
        request.addTlv((byte) 6, big);
        request.addTlv((byte) 7, new byte[128]);
        request.createTlv((byte) 8, 128, big);
        // The list shows tags 1 to 8 as 81 to 88, and tag 2, added with a length of 5, has no
        // entry. Lengths above 127 take a long form: 300 is 82 01 2C (0x012C = 300) and 128 is 81
        // 80. createTlv with 128 keeps the first 128 bytes of big.
        String expected = "81/03/012345 83/04/0A0B0C0D 84/00/00 85/01/09 86/82012C/" + HexStringUtils.toHex(big)
                + " 87/8180/" + HexStringUtils.toHex(new byte[128]) + " 88/8180/"
                + HexStringUtils.toHex(Arrays.copyOf(big, 128)) + " ";
        assertEquals(expected, show(request.getCommandPrimitiveTlvList()));

        byte[] frame = builder.buildFrame(request);
        // The frame is four bytes longer than the value 0x024E in its first two bytes.
        assertEquals(0x024E + 4, frame.length);
        assertTrue(HexStringUtils.toHex(frame).startsWith("024EA182024AA2820246810301234583040A0B0C0D8400"));
        // Decoding the frame must give back exactly the same TLV string.
        assertEquals(expected, show(builder.decodeFrame(frame, (byte) 255, request.getOID())
                .getResponsePrimitiveTlvList()));
    }

    @Test
    void fillerEndsTheTlvsAndBrokenFramesGiveNone() {
        HIDCommandRequest request = new HIDCommandRequest(new byte[] { 1 });
        request.addTlv((byte) 1, (byte) 9);
        byte[] frame = builder.buildFrame(request);
        // Filler after the last TLV ends the list: 00 06 A1 04 81 01 09 FF, then the CRC.
        byte[] padded = Arrays.copyOf(frame, frame.length + 1);
        // Bumps the bytes at index 1 and 3 to count the added byte and puts FF where the old CRC
        // began; withCrc then writes a new CRC into the last two bytes.
        padded[1]++;
        padded[3]++;
        padded[7] = (byte) 0xFF;
        assertEquals("81/01/09 ", show(builder.decodeFrame(withCrc(padded), (byte) 255, new byte[] { 1 })
                .getResponsePrimitiveTlvList()));

        byte[] badCrc = frame.clone();
        badCrc[frame.length - 1]++;
        byte[] shortFrame = Arrays.copyOf(frame, frame.length - 1);
        byte[] overrun = frame.clone();
        // Index 5 holds the only TLV's length, 01 in the layout above; 2 makes it claim a byte
        // that lies in the CRC.
        overrun[5] = 2;
        // A bad CRC, a frame one byte short, an overrun with a valid CRC, and a bare two-byte
        // frame must all decode to no TLVs.
        for (byte[] broken : List.of(badCrc, shortFrame, withCrc(overrun), new byte[] { 0, 0 })) {
            assertTrue(builder.decodeFrame(broken, (byte) 255, new byte[] { 1 }).getResponsePrimitiveTlvList()
                    .isEmpty());
        }
        // An intact frame read with OID {2} instead of {1} also gives no TLVs.
        assertTrue(builder.decodeFrame(frame, (byte) 255, new byte[] { 2 }).getResponsePrimitiveTlvList().isEmpty());
    }
}
