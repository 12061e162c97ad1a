/*
 * Builds each kind of reply observer for a door agent, with the agent as the Observable they
 * watch. The kinds are OK counters, string and config-value data readers, and manufacturing-reply
 * readers whose lambdas pick the data out of one manufacturing command type. Callers start the
 * observer, send the command, then wait on it.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamCommand;
import com.assaabloy.shared.dsr.sargent.r3.mfg.ManufacturingCommandGetRawADCData;
import com.assaabloy.shared.dsr.sargent.r3.mfg.ManufacturingCommandRetrieveLockState;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.ConfigParameterValue;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.FieldParser;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.MfgLockStateDataField;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.MfgRawVoltageDataField;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.StringFieldParser;

import java.util.List;

/**
 * Makes the observers a door agent waits on for the replies to its commands.
 */
public class ResponseObserverFactory {

    /**
     * expectedOkReplies is the number of OK replies that completes the observer.
     */
    public ResponseObserver createResponseOkObserver(SargentDoorAgent agent, Command command, int expectedOkReplies) {
        return new ResponseOkObserver(agent, command, expectedOkReplies);
    }

    public ResponseDataObserver<String> createResponseStringDataObserver(SargentDoorAgent agent, Command command,
            UpstreamCommand expected) {
        return new ResponseHasdataObserver<>(agent, command, expected, new StringFieldParser());
    }

    public ResponseDataObserver<String> createResponseStringDataObserverIgnoreBadparameterLen(SargentDoorAgent agent,
            Command command, UpstreamCommand expected) {
        return new ResponseHasdataObserverIgnoreBadparameterLen<>(agent, command, expected, new StringFieldParser());
    }

    /**
     * Each field of the reply holds one config value.
     */
    public ResponseDataObserver<List<ConfigParameterValue>> createResponseConfigItemDataObserver(SargentDoorAgent agent,
            Command command, UpstreamCommand expected) {
        return new ResponseConfigItemObserver<>(agent, command, expected, new ConfigParameterValueParser());
    }

    public ResponseDataObserver<MfgLockStateDataField> createMfgLockStateObserver(SargentDoorAgent agent,
            int sequenceNumber) {
        // Any other manufacturing command maps to null, so the observer keeps waiting for the
        // lock-state reply.
        return new ResponseMfgCommandObserver<>(agent, sequenceNumber,
                mfg -> mfg instanceof ManufacturingCommandRetrieveLockState
                        ? ((ManufacturingCommandRetrieveLockState) mfg).getLockState() : null);
    }

    public ResponseDataObserver<MfgRawVoltageDataField> createRawVoltageDataObserver(SargentDoorAgent agent,
            int sequenceNumber) {
        // Follows the same pattern for raw voltage replies, mapping every other manufacturing
        // command to null.
        return new ResponseMfgCommandObserver<>(agent, sequenceNumber,
                mfg -> mfg instanceof ManufacturingCommandGetRawADCData
                        ? ((ManufacturingCommandGetRawADCData) mfg).getRawVoltage() : null);
    }

    /**
     * Reads one config value as {@link ConfigParameterValue#toByteArray()} writes it.
     */
    private static class ConfigParameterValueParser implements FieldParser<ConfigParameterValue> {

        /**
         * Null until loadFromByteArray runs.
         */
        private ConfigParameterValue value;

        @Override
        public ConfigParameterValue getValue() {
            return value;
        }

        @Override
        public void loadFromByteArray(byte[] data) {
            // Decodes the bytes as a list and keeps only its first value.
            value = ConfigParameterValue.unmarshallList(data).get(0);
        }

        @Override
        public byte[] toByteArray() {
            return value.toByteArray();
        }
    }
}
