/*
 * Counts OK replies for the sent command's command type and reports done once the count reaches
 * the expected number.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommandTypeOk;

import java.util.Observable;

/**
 * Waits for the given number of OK replies to the sent command.
 */
public class ResponseOkObserver extends ResponseObserverImpl {

    private final int expectedOkReplies;

    private int okReplies;

    public ResponseOkObserver(Observable observable, Command commandSent, int expectedOkReplies) {
        super(observable, commandSent);
        this.expectedOkReplies = expectedOkReplies;
    }

    /**
     * Synchronized because replies arrive on the I/O thread. With 2 expected, the first OK returns
     * false and the second returns true; after that, any later reply also returns true.
     */
    @Override
    public synchronized boolean responseReceived(Object response) {
        if (response instanceof ResponseCommandTypeOk
                && ((ResponseCommandTypeOk) response).getCommandResponse() == getCommandCmd()) {
            okReplies++;
        }
        return okReplies >= expectedOkReplies;
    }
}
