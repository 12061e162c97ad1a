/*
 * Gives the MINA codec filter the same encoder and decoder objects for every session, and resolves
 * the session's cryptographer for both of them. The encoder and the decoder look the cryptographer
 * up again for each packet, so a cryptographer placed on the session later takes effect from the
 * next packet on.
 */
package com.assaabloy.shared.dsr.sargent.r3.codec;

import com.assaabloy.shared.dsr.sargent.crypto.CryptographerR3;
import com.assaabloy.shared.dsr.sargent.crypto.CryptographerR3Cleartext;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * The codec of a lock session: {@link R3Encoder} out, {@link R3Decoder} in. Both keep their state
 * in the session, so one factory serves every session.
 */
public class R3CodecFactory implements ProtocolCodecFactory {

    /** Session attribute holding the session's {@link CryptographerR3}; cleartext when absent. */
    public static final String CRYPTOGRAPHER = "r3.cryptographer.send";

    /**
     * Created once per factory. getEncoder and getDecoder ignore their session argument and always
     * return these two instances.
     */
    private final R3Encoder encoder = new R3Encoder();
    private final R3Decoder decoder = new R3Decoder();

    @Override
    public ProtocolEncoder getEncoder(IoSession session) {
        return encoder;
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) {
        return decoder;
    }

    /**
     * The lock and the server share one key a session, so the same cryptographer encrypts what
     * goes out and decrypts what comes in.
     */
    static CryptographerR3 cryptographer(IoSession session) {
        Object cryptographer = session.getAttribute(CRYPTOGRAPHER);
        // A non-null attribute of any other type makes this cast throw ClassCastException.
        return cryptographer == null ? CryptographerR3Cleartext.clearTextCryptographer() : (CryptographerR3) cryptographer;
    }
}
