/*
 * Sets the start, send, wait contract for R3 reply observers; replies reach them through
 * Observer.update.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.sargent.r3.response.ErrorResponseException;

import java.util.Observer;

/**
 * Watches a door agent for the reply to one sent R3 command. Observing starts before the command
 * is sent; one wait ends it.
 */
public interface ResponseObserver extends Observer {

    /**
     * @param wait milliseconds, 0 for no limit
     * @return true when the reply came, false on timeout
     * @throws ErrorResponseException when the lock answered with an error
     */
    boolean waitForCommand(long wait) throws ErrorResponseException;

    /**
     * Must be called before the send, and again before any further wait, because a wait ends
     * observing.
     */
    void startObserving();
}
