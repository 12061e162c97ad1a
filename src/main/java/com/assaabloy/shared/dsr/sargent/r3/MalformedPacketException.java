/*
 * A checked exception, so code that parses packets must catch it or declare it. The two-argument
 * form keeps the underlying cause, such as a decryption failure.
 */
package com.assaabloy.shared.dsr.sargent.r3;

/**
 * Bytes that claim to be a lock packet fail its framing, length, scheme, xlen or CRC checks, or
 * cannot be decrypted.
 */
public class MalformedPacketException extends Exception {

    private static final long serialVersionUID = 1L;

    public MalformedPacketException(String message) {
        super(message);
    }

    public MalformedPacketException(String message, Throwable cause) {
        super(message, cause);
    }
}
