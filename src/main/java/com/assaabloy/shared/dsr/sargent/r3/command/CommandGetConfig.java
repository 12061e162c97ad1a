/*
 * Holds its own copy of the requested config items and writes one ordinal byte for each, in the
 * given order with duplicates included; CommandFactory reads these bytes back one item at a time.
 */
package com.assaabloy.shared.dsr.sargent.r3.command;

import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.ConfigItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asks the lock for the values of some config items, answered with a QUERYCONFIG HASDATA reply.
 * Data: one byte a config item, its ordinal.
 */
public class CommandGetConfig extends Command {

    private final List<ConfigItem> configItems;

    public CommandGetConfig(List<ConfigItem> configItems) {
        super(CmdCommand.CMD_GETCONFIG);
        // The list is copied, so changes to the caller's list after construction do not change
        // what is sent.
        this.configItems = new ArrayList<>(configItems);
    }

    public CommandGetConfig(ConfigItem configItem) {
        this(Collections.singletonList(configItem));
    }

    public List<ConfigItem> getConfigItems() {
        return Collections.unmodifiableList(configItems);
    }

    @Override
    public byte[] getData() {
        byte[] data = new byte[configItems.size()];
        for (int i = 0; i < data.length; i++) {
            // The cast keeps only the low byte, and CommandFactory reads each byte unsigned, so an
            // ordinal round-trips only while it stays below 256.
            data[i] = (byte) configItems.get(i).ordinal();
        }
        return data;
    }
}
