/*
 * Registers with the agent's Observable and picks out manufacturing commands whose sequence number
 * matches the sent one or is -1. dataReader extracts the value, and the first non-null value wakes
 * the thread blocked in waitForCommand. A wait always removes the observer and resets the flag, so
 * waiting again requires calling startObserving first.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.sargent.r3.command.CommandMfgCommand;
import com.assaabloy.shared.dsr.sargent.r3.mfg.ManufacturingCommand;

import java.util.Observable;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Waits for the lock's manufacturing command that answers the one sent with the given sequence
 * number, and reads its data. Manufacturing replies are commands of their own, not
 * {@link com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommand}s, so this observer does not
 * share {@link ResponseObserverImpl}'s matching.
 *
 * @param <T> the type of the data read
 */
public class ResponseMfgCommandObserver<T> implements ResponseDataObserver<T> {

    private static final Logger LOGGER = LogManager.getLogger(ResponseMfgCommandObserver.class);

    private final Observable observable;

    private final int sequenceNumber;

    private final Function<ManufacturingCommand, T> dataReader;

    private T value;

    private boolean gotValidCommandReply;

    /**
     * @param dataReader gives the data of a reply, or null for a manufacturing command of another
     *                   kind or without data
     */
    public ResponseMfgCommandObserver(Observable observable, int sequenceNumber,
            Function<ManufacturingCommand, T> dataReader) {
        this.observable = observable;
        this.sequenceNumber = sequenceNumber;
        this.dataReader = dataReader;
    }

    @Override
    public void update(Observable o, Object arg) {
        // A sequence number of -1 is accepted as well as the one that was sent.
        if (arg instanceof CommandMfgCommand && (((CommandMfgCommand) arg).getSequenceNumber() == sequenceNumber
                || ((CommandMfgCommand) arg).getSequenceNumber() == -1)) {
            T data = dataReader.apply(((CommandMfgCommand) arg).getManufacturingCommand());
            // When dataReader returns null the observer keeps waiting for a later command.
            if (data != null) {
                // The value and the flag are set under the same monitor that waitForCommand waits
                // on, so notifyAll cannot slip in between that method's check and its wait.
                synchronized (this) {
                    value = data;
                    gotValidCommandReply = true;
                    notifyAll();
                }
            }
        }
    }

    @Override
    public synchronized boolean waitForCommand(long wait) {
        try {
            if (!gotValidCommandReply) {
                // A single timed wait, where 0 blocks until notified. The flag is read again after
                // waking to tell a reply from a timeout.
                wait(wait);
            }
            return gotValidCommandReply;
        } catch (InterruptedException e) {
            LOGGER.warn("Interrupted while waiting for manufacturing reply", e);
            Thread.currentThread().interrupt();
            return false;
        } finally {
            // Runs on every exit, so the observer never stays registered. The value is kept for
            // getValue.
            observable.deleteObserver(this);
            gotValidCommandReply = false;
        }
    }

    @Override
    public void startObserving() {
        observable.addObserver(this);
    }

    @Override
    public T getValue() {
        return value;
    }
}
