/*
 * Represents the lock's reply that it carried out a command. The public constructor sets
 * CMD_RESPONSE as the message command, and the package constructor fixes the response type to OK.
 */
package com.assaabloy.shared.dsr.sargent.r3.response;

import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.ResponseType;

/**
 * The lock carried out the answered command.
 */
public class ResponseCommandTypeOk extends ResponseCommand {

    /**
     * @param commandResponse the command answered
     * @param sequenceNumber  its sequence number
     */
    public ResponseCommandTypeOk(CmdCommand commandResponse, int sequenceNumber) {
        this(CmdCommand.CMD_RESPONSE, sequenceNumber, commandResponse);
    }

    ResponseCommandTypeOk(CmdCommand command, int sequenceNumber, CmdCommand commandResponse) {
        // No data and no check here, since the type passed up is always OK.
        super(command, sequenceNumber, commandResponse, ResponseType.RESPONSETYPE_OK);
    }
}
