/*
 * Chooses between two wire forms with one flag fixed at construction: no data, or a single byte 1.
 * CommandFactory reads any nonzero first byte back as the extended form, and empty data as the
 * plain form.
 */
package com.assaabloy.shared.dsr.sargent.r3.command;

import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;

/**
 * Asks the lock for its serial number, answered with a QUERYSERIALNUMBER HASDATA reply. The
 * extended form (one data byte 1) asks for the internal serial number instead; locks that do not
 * know it answer BADPARAMETERLEN. The plain form carries no data.
 */
public class CommandQuerySerialNumber extends Command {

    private final boolean extended;

    public CommandQuerySerialNumber() {
        this(false);
    }

    public CommandQuerySerialNumber(boolean extended) {
        super(CmdCommand.CMD_QUERYSERIALNUMBER);
        this.extended = extended;
    }

    public boolean isExtended() {
        return extended;
    }

    @Override
    public byte[] getData() {
        return extended ? new byte[] { 1 } : new byte[0];
    }
}
