/*
 * Wraps one ManufacturingCommand and passes its bytes through unchanged as the data, so the
 * wrapped command can use at most the 252 data bytes that Command allows.
 */
package com.assaabloy.shared.dsr.sargent.r3.command;

import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.mfg.ManufacturingCommand;

/**
 * Carries a manufacturing command. The lock answers with a manufacturing command of the same kind
 * and sequence number that holds the requested data. Data: the manufacturing command as
 * {@link ManufacturingCommand#toByteArray()} gives it.
 */
public class CommandMfgCommand extends Command {

    private final ManufacturingCommand manufacturingCommand;

    public CommandMfgCommand(ManufacturingCommand manufacturingCommand) {
        super(CmdCommand.CMD_MFGCOMMAND);
        this.manufacturingCommand = manufacturingCommand;
    }

    public ManufacturingCommand getManufacturingCommand() {
        return manufacturingCommand;
    }

    @Override
    public byte[] getData() {
        // The bytes are built on every call, so the wrapped command's current state is what gets
        // sent. A null wrapped command fails here with NullPointerException.
        return manufacturingCommand.toByteArray();
    }
}
