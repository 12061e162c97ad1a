/*
 * Gathers send-expect log records from data responses for one expected upstream command until a
 * record reports end of file. Each matching response may carry several upstream data fields, each
 * parsed in turn by the one field parser and appended, and a true result from responseReceived
 * tells the ResponseObserverImpl base to wake waitForCommand.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamCommand;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.FieldParser;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.sendexpect.SendExpectLogRecord;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommandTypeHasdata;
import com.assaabloy.shared.dsr.sargent.r3.response.UpstreamDataField;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResponseSendExpectObserver extends ResponseObserverImpl {

	private static final Logger LOGGER = LogManager.getLogger(ResponseSendExpectObserver.class);

	private final FieldParser<SendExpectLogRecord> fieldParser;
	private final List<SendExpectLogRecord> logRecords;
	private final UpstreamCommand upstreamCommand;

	public ResponseSendExpectObserver(
			Observable observable,
			Command commandExecuted,
			UpstreamCommand upstreamCommand,
			FieldParser<SendExpectLogRecord> fieldParser) {

		super(observable, commandExecuted);

		this.fieldParser = fieldParser;
		this.upstreamCommand = upstreamCommand;
		this.logRecords = new ArrayList<>();
	}

	public List<SendExpectLogRecord> getValues() {
		// Live list that grows over every matching response.
		return logRecords;
	}

	@Override
	public boolean responseReceived(Object response) {

		if (response instanceof ResponseCommandTypeHasdata) {

			ResponseCommandTypeHasdata dataResponse = (ResponseCommandTypeHasdata) response;

			if (dataResponse.getUpstreamCommand() == upstreamCommand) {

				// Fields are read in order; the end-of-file record is kept, and any fields after
				// it in the same response are not parsed.
				for (UpstreamDataField dataField : dataResponse.getUpstreamDataFields()) {
					fieldParser.loadFromByteArray(dataField.getUpstreamData());

					SendExpectLogRecord logRecord = fieldParser.getValue();
					LOGGER.debug("Debugging Send Expect Observer: " + logRecord.toString());
					logRecords.add(logRecord);

					if (logRecord.isEndOfFile()) {
						return true;
					}
				}
			}
		}

		// A response without an end-of-file record still leaves its records in the list, and
		// collection goes on with the next response.
		return false;
	}
}
