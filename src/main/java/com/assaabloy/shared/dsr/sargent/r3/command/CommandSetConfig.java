/*
 * Holds a fixed-size list of config values taken from the varargs array and concatenates their
 * bytes into the data in the given order. CommandFactory rebuilds the command by splitting that
 * data back into values.
 */
package com.assaabloy.shared.dsr.sargent.r3.command;

import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.ConfigParameterValue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Sets config items on the lock, answered with OK. Data: the values one after the other, each as
 * {@link ConfigParameterValue#toByteArray()} gives it.
 */
public class CommandSetConfig extends Command {

    private final List<ConfigParameterValue> configParameterValues;

    public CommandSetConfig(ConfigParameterValue... configParameterValues) {
        super(CmdCommand.CMD_SETCONFIG);
        // Cloning keeps later writes to the caller's array out of this command, since
        // Arrays.asList would otherwise be backed by that array. A call with no arguments gives
        // empty data.
        this.configParameterValues = Arrays.asList(configParameterValues.clone());
    }

    public List<ConfigParameterValue> getConfigParameterValues() {
        return Collections.unmodifiableList(configParameterValues);
    }

    @Override
    public byte[] getData() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (ConfigParameterValue value : configParameterValues) {
            data.writeBytes(value.toByteArray());
        }
        return data.toByteArray();
    }
}
