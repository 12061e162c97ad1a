/*
 * Waits like ResponseHasdataObserver but turns a lock error of type BADPARAMETERLEN into a plain
 * false result, as if no data had arrived, while any other error response still propagates as
 * ErrorResponseException.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.generated.ResponseType;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamCommand;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.FieldParser;
import com.assaabloy.shared.dsr.sargent.r3.response.ErrorResponseException;

import java.util.Observable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResponseHasdataObserverIgnoreBadparameterLen<T> extends ResponseHasdataObserver<T> implements ResponseDataObserver<T> {

	private static final Logger LOGGER = LogManager.getLogger(ResponseHasdataObserverIgnoreBadparameterLen.class);

	public ResponseHasdataObserverIgnoreBadparameterLen(
			Observable observable,
			Command sentCommand,
			UpstreamCommand expectedUpstreamCommand,
			FieldParser<T> queryFieldParser) {
		super(observable, sentCommand, expectedUpstreamCommand, queryFieldParser);
	}

	@Override
	public synchronized boolean waitForCommand(long wait) throws ErrorResponseException {

		// A normal return from the parent, true or false, passes through unchanged; only
		// ErrorResponseException is inspected.
		try {

			boolean waitForCommand = super.waitForCommand(wait);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Returing value of ResponseHasdataObserverIgnoreBadparameterLen waitForCommand {}", waitForCommand );
			}

			return waitForCommand;

		} catch (ErrorResponseException e) {

			LOGGER.debug("Error occurred while fetching waitForCommand {}", e);
			// The null check covers an exception that carries no error response; such an exception
			// is rethrown rather than swallowed.
			if (e.getError() != null && e.getError().getResponseType() == ResponseType.RESPONSETYPE_BADPARAMETERLEN) {
				return false;
			}

			throw e;
		}
	}
}
