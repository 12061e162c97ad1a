/*
 * Collects log records from data responses that match one expected upstream command, parsing each
 * response's upstream data fields into one record and keeping it in a list that grows across
 * responses. The ResponseObserverImpl base calls responseReceived for each reply that passes its
 * sequence-number check, and a true result marks the command complete and wakes waitForCommand.
 * Collection stops at an end-marker record, which is not kept, or after keeping a record whose
 * slot number is 7.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamCommand;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.LogRecord;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.ProxDescriptorTableRecord;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.UpstreamDataFieldsParser;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommandTypeHasdata;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResponseEventObserverWithOkResponse<T extends LogRecord> extends ResponseObserverImpl implements ResponseDataListObserver<T> {

	private static final Logger LOGGER = LogManager.getLogger(ResponseEventObserverWithOkResponse.class);

	private enum Constants {
		;

		/**
		 * Record number that marks the end of the log: the integer that HexStringUtils and
		 * ByteUtils make of the two bytes FF FF, compared against each parsed record number.
		 */
		protected static final int LAST_LOG_RECORD_NUMBER = ByteUtils.unsignedShortToInt(HexStringUtils.toByteArray("FFFF"));
	}

	private final UpstreamDataFieldsParser<T> fieldParser;
	private final List<T> logRecords;
	private final UpstreamCommand upstreamCommand;

	public ResponseEventObserverWithOkResponse(
			Observable observable,
			Command commandExecuted,
			UpstreamCommand upstreamCommand,
			UpstreamDataFieldsParser<T> fieldParser) {

		super(observable, commandExecuted);

		this.fieldParser = fieldParser;
		this.upstreamCommand = upstreamCommand;
		this.logRecords = new ArrayList<>();
	}

	@Override
	public List<T> getValues() {
		// Returns the live list, so records added by later responses show up in it.
		return logRecords;
	}

	@Override
	public boolean responseReceived(Object response) {

		LOGGER.info("Response received from lock");
		if (response instanceof ResponseCommandTypeHasdata) {

			ResponseCommandTypeHasdata dataResponse = (ResponseCommandTypeHasdata) response;

			if (dataResponse.getUpstreamCommand() == upstreamCommand) {

				fieldParser.loadFromByteArray(dataResponse.getUpstreamDataFields());

				T logRecord = fieldParser.getValue();

				// The end marker is checked before the add, so it never enters the list; a null
				// record number skips this test and the record is kept.
				if (logRecord.getRecordNumber() != null && logRecord.getRecordNumber().intValue() == Constants.LAST_LOG_RECORD_NUMBER) {
					return true;
				}

				logRecords.add(logRecord);
				
				if(((ProxDescriptorTableRecord) logRecord).getSlotNumber().intValue() == 7)
				{	
					return true;
				}

			}
		}

		return false;
	}
}
