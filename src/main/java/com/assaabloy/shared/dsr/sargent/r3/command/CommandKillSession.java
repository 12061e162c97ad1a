/*
 * Another header-only command: toByteArray writes length 3, and CommandFactory ignores any data
 * bytes it finds when it rebuilds the command.
 */
package com.assaabloy.shared.dsr.sargent.r3.command;

import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;

/**
 * Asks the lock to end its session; it answers OK and hangs up. It carries no data.
 */
public class CommandKillSession extends Command {

    public CommandKillSession() {
        super(CmdCommand.CMD_KILLSESSION);
    }

    @Override
    public byte[] getData() {
        return new byte[0];
    }
}
