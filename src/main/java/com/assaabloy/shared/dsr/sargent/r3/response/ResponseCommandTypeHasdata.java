/*
 * Carries data the lock returns, either as a reply or sent unasked, with the response type fixed
 * to HASDATA. The upstream command and a private copy of the field list are kept. getResponseData
 * turns them into the reply body: one command byte, then each field's record from
 * UpstreamDataField. Callers reach the list only through a read-only view.
 */
package com.assaabloy.shared.dsr.sargent.r3.response;

import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.ResponseType;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data from the lock: the answer to a query, or (sequence number -1) data the lock sends unasked,
 * such as its call-in with its serial number or a log record. The upstream command says what the
 * data is; the fields hold it.
 */
public class ResponseCommandTypeHasdata extends ResponseCommand {

    private final UpstreamCommand upstreamCommand;
    private final List<UpstreamDataField> upstreamDataFields;

    /**
     * @param commandResponse the command answered
     * @param sequenceNumber  its sequence number, -1 for data sent unasked
     */
    public ResponseCommandTypeHasdata(CmdCommand commandResponse, int sequenceNumber, UpstreamCommand upstreamCommand,
            List<UpstreamDataField> upstreamDataFields) {
        this(CmdCommand.CMD_RESPONSE, sequenceNumber, commandResponse, upstreamCommand, upstreamDataFields);
    }

    ResponseCommandTypeHasdata(CmdCommand command, int sequenceNumber, CmdCommand commandResponse,
            UpstreamCommand upstreamCommand, List<UpstreamDataField> upstreamDataFields) {
        super(command, sequenceNumber, commandResponse, ResponseType.RESPONSETYPE_HASDATA);
        this.upstreamCommand = upstreamCommand;
        // Copied so that later changes to the caller's list do not alter this response.
        this.upstreamDataFields = new ArrayList<>(upstreamDataFields);
    }

    public UpstreamCommand getUpstreamCommand() {
        return upstreamCommand;
    }

    public List<UpstreamDataField> getUpstreamDataFields() {
        // This is a view, not a copy: callers cannot add or remove fields, though the field
        // objects themselves are shared.
        return Collections.unmodifiableList(upstreamDataFields);
    }

    @Override
    byte[] getResponseData() {
        byte[] fields = UpstreamDataField.toByteArray(upstreamDataFields);
        byte[] data = new byte[1 + fields.length];
        // Example: command ordinal 3 with one field of ordinal 5 and data [0A 0B] gives fields [04
        // 05 0A 0B] and data [03 04 05 0A 0B]. An empty field list gives just the command byte.
        data[0] = (byte) upstreamCommand.ordinal();
        System.arraycopy(fields, 0, data, 1, fields.length);
        return data;
    }

    @Override
    public String toString() {
        return upstreamCommand + " " + upstreamDataFields + ", " + super.toString();
    }
}
