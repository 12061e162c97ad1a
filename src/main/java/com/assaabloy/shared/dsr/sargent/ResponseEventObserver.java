/*
 * Gathers log records from a door's log dump responses until a record numbered 65535 marks the
 * end. The constructor widens the requested upstream command to the set of response commands it
 * accepts. responseReceived parses matching responses with the shared field parser and adds each
 * record to the list that getValues returns. V2 log responses are parsed as one record per
 * response, and other accepted responses as one record per data field.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamCommand;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.FieldParser;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.LogRecord;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommandTypeHasdata;
import com.assaabloy.shared.dsr.sargent.r3.response.UpstreamDataField;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResponseEventObserver<T extends LogRecord> extends ResponseObserverImpl implements ResponseDataListObserver<T> {

	private static final Logger LOGGER = LogManager.getLogger(ResponseEventObserver.class);
	/**
	 * The two bytes FF FF read as an unsigned short give 65535, the record number that ends a
	 * dump.
	 */
	private static final int LAST_LOG_RECORD_NUMBER = ByteUtils.unsignedShortToInt(HexStringUtils.toByteArray("FFFF"));

	private final List<UpstreamCommand> upstreamCommand;
	private final FieldParser<T> fieldParser;
	private final List<T> logRecords;

	/**
	 * Responses with these commands carry one record across all their data fields.
	 */
	private final List<UpstreamCommand> v2LogUpstreamCmdList = new ArrayList<UpstreamCommand>(
			Arrays.asList(UpstreamCommand.UPSTREAMCOMMAND_DUMPDECLINEDLOGV2,
					UpstreamCommand.UPSTREAMCOMMAND_DUMPALARMLOGV2,
					UpstreamCommand.UPSTREAMCOMMAND_DUMPEVENTLOGV2));
	
	public ResponseEventObserver(Observable observable, Command commandExecuted, UpstreamCommand upstreamCommand, FieldParser<T> fieldParser) {
		super(observable, commandExecuted);

		this.fieldParser = fieldParser;

		if (LOGGER.isDebugEnabled())
			LOGGER.debug("upstreamCommand received " + upstreamCommand);
		
		// Alarm, declined and event logs accept replies in both their original and V2 forms,
		// whichever form was requested. DUMPNVRAMRLE and any other command accept only themselves.
		switch (upstreamCommand) {
		
		case UPSTREAMCOMMAND_DUMPALARMLOG:
		case UPSTREAMCOMMAND_DUMPALARMLOGV2:
			this.upstreamCommand = new ArrayList<UpstreamCommand>(
					Arrays.asList(UpstreamCommand.UPSTREAMCOMMAND_DUMPALARMLOG,
							UpstreamCommand.UPSTREAMCOMMAND_DUMPALARMLOGV2));
			break;
		case UPSTREAMCOMMAND_DUMPDECLINEDLOGV2:
		case UPSTREAMCOMMAND_DUMPDECLINEDLOG:
			this.upstreamCommand = new ArrayList<UpstreamCommand>(
					Arrays.asList(UpstreamCommand.UPSTREAMCOMMAND_DUMPDECLINEDLOGV2,
							UpstreamCommand.UPSTREAMCOMMAND_DUMPDECLINEDLOG));
			break;
		case UPSTREAMCOMMAND_DUMPEVENTLOGV2:
		case UPSTREAMCOMMAND_DUMPEVENTLOG:
			this.upstreamCommand = new ArrayList<UpstreamCommand>(
					Arrays.asList(UpstreamCommand.UPSTREAMCOMMAND_DUMPEVENTLOGV2,
							UpstreamCommand.UPSTREAMCOMMAND_DUMPEVENTLOG));
			break;
		case UPSTREAMCOMMAND_DUMPNVRAMRLE:
			this.upstreamCommand = new ArrayList<UpstreamCommand>(
					Arrays.asList(UpstreamCommand.UPSTREAMCOMMAND_DUMPNVRAMRLE));

			break;
		default:
			this.upstreamCommand = new ArrayList<UpstreamCommand>(
					Arrays.asList(upstreamCommand));

		}
		
		logRecords = new ArrayList<T>();
	}

	@Override
	public List<T> getValues() {
		return logRecords;
	}

	/**
	 * Returns true only when the end-marker record arrives, and that record is not stored. Every
	 * other case returns false, including responses whose records were added. A record with a null
	 * number is kept as an ordinary one.
	 */
	@Override
	public boolean responseReceived(Object response) {
		
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("Inside responseReceived  in Respond Event Observer");
		
		if (response instanceof ResponseCommandTypeHasdata) {
			ResponseCommandTypeHasdata dataResponse = (ResponseCommandTypeHasdata) response;
			
			LOGGER.debug("Inside response instanceof ResponseCommandTypeHasdata");
			
			if (upstreamCommand.contains(dataResponse.getUpstreamCommand())) {
				
				LOGGER.debug("upstreamCommand contains data response upstream command");
				
				UpstreamCommand responseUpstreamCommand = dataResponse.getUpstreamCommand();
				
				// The parser is loaded with the whole field list here, giving a single record per
				// response.
				if (v2LogUpstreamCmdList.contains(responseUpstreamCommand)) {
					
					fieldParser.loadFromUpstreamDataField(dataResponse.getUpstreamDataFields());

					T logRecord = fieldParser.getValue();
					
					LOGGER.debug("Received record number "  + logRecord.getRecordNumber());
					
					if (logRecord.getRecordNumber() != null && logRecord.getRecordNumber().intValue() == LAST_LOG_RECORD_NUMBER) {
						
						LOGGER.debug("logRecord.getRecordNumber() is equal to LAST_LOG_RECORD_NUMBER {}", LAST_LOG_RECORD_NUMBER);
						
						return true;
					}
					else {
					
						LOGGER.debug("logRecord.getRecordNumber() is not equal to LAST_LOG_RECORD_NUMBER {}", LAST_LOG_RECORD_NUMBER);

						logRecords.add(logRecord);
						
					}
				
				} else {
					
					LOGGER.debug("In else block of responseReceived");
					
					// Fields are parsed in order, so if the end marker appears mid-response, the
					// records before it are kept and any fields after it are skipped.
					for (UpstreamDataField dataField : dataResponse.getUpstreamDataFields()) {
						fieldParser.loadFromByteArray(dataField.getUpstreamData());

						T logRecord = fieldParser.getValue();

						LOGGER.debug("Received record number " + logRecord.getRecordNumber());
						
						if (logRecord.getRecordNumber() != null && logRecord.getRecordNumber().intValue() == LAST_LOG_RECORD_NUMBER) {
							
							LOGGER.debug("logRecord.getRecordNumber() is equal to LAST_LOG_RECORD_NUMBER {}", LAST_LOG_RECORD_NUMBER);

							return true;
						}
						else {
						
							LOGGER.debug("logRecord.getRecordNumber() is equal not to LAST_LOG_RECORD_NUMBER {}", LAST_LOG_RECORD_NUMBER);

							logRecords.add(logRecord);
							
						}

					}
				}
			}
		}

		return false;
	}
}
