/*
 * CumulativeProtocolDecoder calls doDecode again and again on the bytes it has buffered for a
 * session. Returning false keeps the unread bytes and waits for more input; returning true after
 * moving the position consumes those bytes, and the call repeats while bytes remain. doDecode
 * copies everything buffered and rewinds, so that nothing is consumed until it has decided what to
 * do. That decision rests on three things: the first byte, the packet end reported by
 * PacketFactory, and how many bytes have arrived so far.
 */
package com.assaabloy.shared.dsr.sargent.r3.codec;

import com.assaabloy.shared.dsr.sargent.asn.command.HIDCommandType;
import com.assaabloy.shared.dsr.sargent.asn.command.ResponseAsnCommand;
import com.assaabloy.shared.dsr.sargent.r3.MalformedPacketException;
import com.assaabloy.shared.dsr.sargent.r3.Packet;
import com.assaabloy.shared.dsr.sargent.r3.PacketFactory;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Reads a lock session's input. Input that starts with the sigil is framed, checked and
 * unmarshalled by {@link PacketFactory} into a {@link Packet}; a packet not yet whole is kept until
 * the rest arrives, and a malformed one is logged and dropped. Any other input is handed on as it
 * came, as a {@link ResponseAsnCommand} of the last ASN command's type.
 */
public class R3Decoder extends CumulativeProtocolDecoder {

    private static final Logger LOGGER = LogManager.getLogger(R3Decoder.class);

    /** Sigil, address, packet number and length byte. */
    private static final int LENGTH_KNOWN = 4;

    public R3Decoder() {
        // keep split input on every transport, not only those that say they fragment
        setTransportMetadataFragmentation(false);
    }

    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) {
        int start = in.position();
        byte[] available = new byte[in.remaining()];
        in.get(available);
        // Rewinding means that returning false leaves the buffer untouched, so the same bytes are
        // seen again together with the next arrival.
        in.position(start);

        if (available[0] != ByteUtils.intToByte(Packet.SIGIL)) {
            // All buffered bytes are consumed at once, so a packet that follows in the same buffer
            // goes out inside this response.
            in.position(in.limit());
            // The type is the one R3Encoder stored last, and it is null if no ASN command with a
            // type has been written on this session.
            out.write(new ResponseAsnCommand(available, (HIDCommandType) session.getAttribute(R3Encoder.HID_COMMAND_TYPE)));
            return true;
        }
        // With fewer than four bytes the packet length cannot be known yet, so the decoder waits.
        if (available.length < LENGTH_KNOWN) {
            return false;
        }
        int end = PacketFactory.getPacketEnd(available, 0);
        // For a length it cannot use, the decoder skips ahead instead of waiting. With another
        // sigil at offset 6 it consumes 6 bytes and the next call starts at that sigil; with no
        // further sigil it consumes everything.
        if (end == PacketFactory.INCOMPLETE_PACKET) {
            LOGGER.warn("Session {}: dropping input with bad packet length [{}]", session.getId(),
                    HexStringUtils.toHex(available, " "));
            in.position(start + nextSigil(available));
            return true;
        }
        // The length is known but the rest of the packet has not arrived yet, and false keeps the
        // bytes.
        if (end > available.length) {
            return false;
        }

        byte[] frame = new byte[end];
        System.arraycopy(available, 0, frame, 0, end);
        // The frame is consumed before it is checked, so a malformed frame is dropped once and is
        // never retried.
        in.position(start + end);
        try {
            PacketFactory.sanityCheck(frame, 0);
            out.write(PacketFactory.unmarshallPacket(frame, R3CodecFactory.cryptographer(session), session));
        } catch (MalformedPacketException | IllegalArgumentException e) {
            LOGGER.warn("Session {}: dropping malformed packet [{}]: {}", session.getId(),
                    HexStringUtils.toHex(frame, " "), e.getMessage());
        }
        // This returns true even after a drop, so decoding carries on with any bytes that follow
        // the frame.
        return true;
    }

    /**
     * @return the index of the next sigil after the first byte, or the length if none
     */
    private static int nextSigil(byte[] bytes) {
        // Starting at 1 passes over the sigil at offset 0. Without that, the position would not
        // move and decoding would loop on the same bytes.
        int i = 1;
        while (i < bytes.length && bytes[i] != ByteUtils.intToByte(Packet.SIGIL)) {
            i++;
        }
        return i;
    }
}
