/*
 * A command with no data, whose bytes are just the three header bytes; CommandFactory rebuilds it
 * from the code alone.
 */
package com.assaabloy.shared.dsr.sargent.r3.command;

import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;

/**
 * Asks the lock to open (or confirm) its session. It carries no data.
 */
public class CommandHandshake extends Command {

    public CommandHandshake() {
        super(CmdCommand.CMD_HANDSHAKE);
    }

    @Override
    public byte[] getData() {
        return new byte[0];
    }
}
