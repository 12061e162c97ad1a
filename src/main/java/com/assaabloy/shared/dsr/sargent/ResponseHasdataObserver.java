/*
 * Matches any data reply whose upstream command equals the expected one and feeds the reply's
 * fields to the parser, whose value then becomes this observer's value. The sent command is passed
 * up to ResponseObserverImpl, which this class extends.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamCommand;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.FieldParser;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommandTypeHasdata;

import java.util.Observable;

/**
 * Waits for the data reply of the expected upstream command and reads its fields with the parser.
 *
 * @param <T> the type of the value read
 */
public class ResponseHasdataObserver<T> extends ResponseObserverImpl implements ResponseDataObserver<T> {

    private final UpstreamCommand expectedUpstreamCommand;

    private final FieldParser<T> queryFieldParser;

    public ResponseHasdataObserver(Observable observable, Command sentCommand, UpstreamCommand expectedUpstreamCommand,
            FieldParser<T> queryFieldParser) {
        super(observable, sentCommand);
        this.expectedUpstreamCommand = expectedUpstreamCommand;
        this.queryFieldParser = queryFieldParser;
    }

    @Override
    public boolean responseReceived(Object response) {
        // Only the upstream command type is compared here, not a sequence number. A reply that
        // does not match returns false and leaves the parser untouched.
        if (response instanceof ResponseCommandTypeHasdata
                && ((ResponseCommandTypeHasdata) response).getUpstreamCommand() == expectedUpstreamCommand) {
            queryFieldParser.loadFromUpstreamDataField(((ResponseCommandTypeHasdata) response).getUpstreamDataFields());
            return true;
        }
        return false;
    }

    @Override
    public T getValue() {
        // Reads straight from the parser, so the value is whatever the last matching reply loaded.
        return queryFieldParser.getValue();
    }
}
