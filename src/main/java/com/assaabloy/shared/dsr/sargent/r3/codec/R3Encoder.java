/*
 * MINA hands each outgoing message to encode, which chooses the wire form by the message's type. A
 * Command is wrapped in a new single-command Packet. The packet number comes from a counter stored
 * on the session, and the encryption scheme and the bytes both come from one cryptographer. An
 * AsnCommand is written as it is, after its HID command type has been recorded for R3Decoder. Any
 * other message is rejected with IllegalArgumentException.
 */
package com.assaabloy.shared.dsr.sargent.r3.codec;

import com.assaabloy.shared.dsr.sargent.asn.command.AsnCommand;
import com.assaabloy.shared.dsr.sargent.crypto.CryptographerR3;
import com.assaabloy.shared.dsr.sargent.r3.Packet;
import com.assaabloy.shared.dsr.sargent.r3.PacketImpl;
import com.assaabloy.shared.dsr.sargent.r3.command.Command;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Writes each {@link Command} as a packet of its own, numbered 0 to 255 in turn per session and
 * encrypted by the session's cryptographer, and each {@link AsnCommand} as its bytes; the HID
 * command type of the last ASN command is kept on the session for the replies.
 */
public class R3Encoder extends ProtocolEncoderAdapter {

    /** Session attribute holding the HID command type of the last ASN command written. */
    static final String HID_COMMAND_TYPE = "r3.asn.command.type";

    /**
     * Session attribute holding the AtomicInteger behind the packet numbers. It is created when
     * the first Command is written in the session.
     */
    private static final String PACKET_NUMBER = "r3.packet.number";

    @Override
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
        if (message instanceof Command) {
            CryptographerR3 cryptographer = R3CodecFactory.cryptographer(session);
            Packet packet = new PacketImpl();
            packet.setPacketNumber(nextPacketNumber(session));
            // The scheme and the bytes come from this single cryptographer instance, so the header
            // names the scheme the payload was actually built with, even if the session attribute
            // changes in the meantime.
            packet.setEncryptionScheme(cryptographer.getEncryptionScheme());
            packet.addCommand((Command) message);
            out.write(IoBuffer.wrap(packet.toByteArray(cryptographer)));
        } else if (message instanceof AsnCommand) {
            AsnCommand asnCommand = (AsnCommand) message;
            // An ASN command without a type leaves the stored type in place, so replies keep the
            // type of the last typed command.
            if (asnCommand.getHIDCommandType() != null) {
                session.setAttribute(HID_COMMAND_TYPE, asnCommand.getHIDCommandType());
            }
            out.write(IoBuffer.wrap(asnCommand.toByteArray()));
        } else {
            throw new IllegalArgumentException("Cannot encode " + message);
        }
    }

    private static int nextPacketNumber(IoSession session) {
        AtomicInteger counter = (AtomicInteger) session.getAttribute(PACKET_NUMBER);
        if (counter == null) {
            AtomicInteger fresh = new AtomicInteger();
            // setAttributeIfAbsent returns the attribute that was already there, or null when
            // fresh was stored. If two writers race here, both end up using the same counter.
            counter = (AtomicInteger) session.setAttributeIfAbsent(PACKET_NUMBER, fresh);
            if (counter == null) {
                counter = fresh;
            }
        }
        // The counter itself keeps growing, and masking with 0xFF wraps the packet number into 0
        // to 255. For example, the 257th packet (count 256) gets 0 and the next one gets 1. After
        // the int overflows to negative values, the mask still keeps the result in 0 to 255.
        return counter.getAndIncrement() & 0xFF;
    }
}
