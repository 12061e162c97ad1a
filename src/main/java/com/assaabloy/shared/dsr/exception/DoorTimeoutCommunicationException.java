/*
 * The timeout form of DoorCommunicationException, so it is also recoverable. Both constructors
 * build the message from the door id, and the second also names the algorithm used to send.
 */
package com.assaabloy.shared.dsr.exception;

import com.assaabloy.shared.dsr.model.internal.endpoint.CryptoAlgorithm;

/**
 * A door did not answer in time.
 */
public class DoorTimeoutCommunicationException extends DoorCommunicationException {

    private static final long serialVersionUID = 1L;

    public DoorTimeoutCommunicationException(String middlewareDoorId) {
        super("Timeout communicating with door " + middlewareDoorId);
    }

    /**
     * The algorithm is appended by its enum name, e.g. "Timeout communicating with door D1 using
     * NONE".
     */
    public DoorTimeoutCommunicationException(String middlewareDoorId, CryptoAlgorithm sendAlgorithm) {
        super("Timeout communicating with door " + middlewareDoorId + " using " + sendAlgorithm);
    }
}
