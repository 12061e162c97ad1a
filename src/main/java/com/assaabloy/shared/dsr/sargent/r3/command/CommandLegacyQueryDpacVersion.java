/*
 * Header-only query, so the whole command is three bytes; CommandFactory rebuilds it from the code
 * alone and discards any data after the header.
 */
package com.assaabloy.shared.dsr.sargent.r3.command;

import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;

/**
 * Asks a lock with a legacy DPAC radio for the radio's version, answered with a QUERYVERSION HASDATA reply. It carries no data.
 */
public class CommandLegacyQueryDpacVersion extends Command {

    public CommandLegacyQueryDpacVersion() {
        super(CmdCommand.CMD_LEGACYQUERYDPACVERSION);
    }

    @Override
    public byte[] getData() {
        return new byte[0];
    }
}
