/*
 * Applies the same start-then-wait contract as ResponseObserver to HID reader ASN replies, with
 * its own error exception.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.sargent.asn.command.ErrorAsnResponseException;

import java.util.Observer;

/**
 * Watches a door agent for the reply to one sent ASN (HID reader) command.
 */
public interface ResponseObserverAns extends Observer {

    /**
     * @param wait milliseconds, 0 for no limit
     * @return true when the reply came, false on timeout
     * @throws ErrorAsnResponseException when the reply was not valid
     */
    boolean waitForCommand(long wait) throws ErrorAsnResponseException;

    /**
     * Call before sending the ASN command so that an early reply is not missed.
     */
    void startObserving();
}
