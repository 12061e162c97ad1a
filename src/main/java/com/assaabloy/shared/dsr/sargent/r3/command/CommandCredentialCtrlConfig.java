/*
 * Holds an ordered, growable list of credential-controller items and concatenates their bytes into
 * the data in insertion order; CommandFactory adds them back in that same order when it rebuilds
 * the command. An empty list gives empty data.
 */
package com.assaabloy.shared.dsr.sargent.r3.command;

import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.CredentialCtrlConfigParameterValue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Configures or queries the lock's credential controller: begin and end a configuration (answered
 * OK) or ask for its serial number, hardware or firmware version (answered with a
 * CREDENTIALCTRLCONFIG HASDATA reply). Data: the items one after the other, each as
 * {@link CredentialCtrlConfigParameterValue#toByteArray()} gives it.
 */
public class CommandCredentialCtrlConfig extends Command {

    /**
     * Duplicates are kept and are sent one after another.
     */
    private final List<CredentialCtrlConfigParameterValue> parameterValues = new ArrayList<>();

    public CommandCredentialCtrlConfig() {
        super(CmdCommand.CMD_CREDENTIALCTRLCONFIG);
    }

    public void addCredentialCtrlConfigParameterValue(CredentialCtrlConfigParameterValue parameterValue) {
        parameterValues.add(parameterValue);
    }

    public List<CredentialCtrlConfigParameterValue> getCredentialCtrlConfigParameterValues() {
        // This is a read-only view of the live list, so items added later show through it.
        return Collections.unmodifiableList(parameterValues);
    }

    @Override
    public byte[] getData() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (CredentialCtrlConfigParameterValue value : parameterValues) {
            // No separator or count is written between items, so each item's own bytes have to
            // tell where that item ends.
            data.writeBytes(value.toByteArray());
        }
        return data.toByteArray();
    }
}
