package com.assaabloy.shared.dsr.sargent.r3.response;

import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.ResponseType;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamCommand;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;

/**
 * A lock's reply: a CMD_RESPONSE (or CMD_EXTENDEDRESPONSE) command whose data is
 * {@code [answered CmdCommand ordinal][ResponseType ordinal]}, followed for HASDATA by
 * {@code [UpstreamCommand ordinal]} and the fields. It carries the answered command's sequence
 * number, or -1 for data the lock sends unasked.
 */
public abstract class ResponseCommand extends Command {

    private final CmdCommand commandResponse;
    private final ResponseType responseType;

    ResponseCommand(CmdCommand command, int sequenceNumber, CmdCommand commandResponse, ResponseType responseType) {
        super(command);
        setSequenceNumber(sequenceNumber);
        this.commandResponse = commandResponse;
        this.responseType = responseType;
    }

    /**
     * @return the command answered
     */
    public CmdCommand getCommandResponse() {
        return commandResponse;
    }

    public ResponseType getResponseType() {
        return responseType;
    }

    /**
     * @return the data after the response type
     */
    byte[] getResponseData() {
        return new byte[0];
    }

    @Override
    public byte[] getData() {
        byte[] responseData = getResponseData();
        byte[] data = new byte[2 + responseData.length];
        data[0] = (byte) commandResponse.ordinal();
        data[1] = (byte) responseType.ordinal();
        System.arraycopy(responseData, 0, data, 2, responseData.length);
        return data;
    }

    /**
     * Reads the data of a reply command into the kind of reply its response type names.
     *
     * @param command CMD_RESPONSE or CMD_EXTENDEDRESPONSE
     * @throws IllegalArgumentException for data too short, or an unknown answered command,
     *                                  response type or upstream command
     */
    public static ResponseCommand unmarshall(CmdCommand command, int sequenceNumber, byte[] data) {
        if (data.length < 2) {
            throw new IllegalArgumentException("Response without response type");
        }
        CmdCommand commandResponse = CmdCommand.intToEnum(ByteUtils.unsignedByteToInt(data[0]));
        ResponseType responseType = ResponseType.intToEnum(ByteUtils.unsignedByteToInt(data[1]));
        if (commandResponse == null || commandResponse == CmdCommand.CMD_LAST) {
            throw new IllegalArgumentException("Response to unknown command " + ByteUtils.unsignedByteToInt(data[0]));
        }
        if (responseType == null || responseType == ResponseType.RESPONSETYPE_LAST) {
            throw new IllegalArgumentException("Unknown response type " + ByteUtils.unsignedByteToInt(data[1]));
        }
        switch (responseType) {
        case RESPONSETYPE_OK:
            return new ResponseCommandTypeOk(command, sequenceNumber, commandResponse);
        case RESPONSETYPE_HASDATA:
            UpstreamCommand upstreamCommand = data.length < 3 ? null
                    : UpstreamCommand.intToEnum(ByteUtils.unsignedByteToInt(data[2]));
            if (upstreamCommand == null) {
                throw new IllegalArgumentException("HASDATA response without a known upstream command");
            }
            return new ResponseCommandTypeHasdata(command, sequenceNumber, commandResponse, upstreamCommand,
                    UpstreamDataField.unmarshallList(data, 3));
        default:
            return new ResponseCommandTypeError(command, sequenceNumber, commandResponse, responseType);
        }
    }

    @Override
    public String toString() {
        return responseType + " to " + commandResponse + ", " + super.toString();
    }
}
