/*
 * Represents a lock's failure reply to a command. The public constructor sets CMD_RESPONSE as the
 * message command. The package constructor passes everything to the base class and then refuses
 * the two success types, so every instance carries a failure type.
 */
package com.assaabloy.shared.dsr.sargent.r3.response;

import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.ResponseType;

/**
 * The lock could not carry out the answered command; the response type says why.
 */
public class ResponseCommandTypeError extends ResponseCommand {

    /**
     * @param commandResponse the command answered
     * @param sequenceNumber  its sequence number
     * @param responseType    why it failed: any type but OK and HASDATA
     */
    public ResponseCommandTypeError(CmdCommand commandResponse, int sequenceNumber, ResponseType responseType) {
        this(CmdCommand.CMD_RESPONSE, sequenceNumber, commandResponse, responseType);
    }

    ResponseCommandTypeError(CmdCommand command, int sequenceNumber, CmdCommand commandResponse,
            ResponseType responseType) {
        super(command, sequenceNumber, commandResponse, responseType);
        // This check runs after super because Java requires that call first. An OK or HASDATA type
        // throws here, so no object holding either one is ever returned.
        if (responseType == ResponseType.RESPONSETYPE_OK || responseType == ResponseType.RESPONSETYPE_HASDATA) {
            throw new IllegalArgumentException(responseType + " is not an error");
        }
    }
}
