/*
 * Header-only command of three bytes; CommandFactory rebuilds it from the code alone and ignores
 * any data after the header.
 */
package com.assaabloy.shared.dsr.sargent.r3.command;

import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;

/**
 * Asks the lock for its firmware version, answered with a QUERYVERSION HASDATA reply. It carries no data.
 */
public class CommandQueryVersion extends Command {

    public CommandQueryVersion() {
        super(CmdCommand.CMD_QUERYVERSION);
    }

    @Override
    public byte[] getData() {
        return new byte[0];
    }
}
