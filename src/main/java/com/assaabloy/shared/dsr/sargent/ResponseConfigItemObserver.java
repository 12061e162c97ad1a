package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamCommand;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.FieldParser;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommandTypeHasdata;
import com.assaabloy.shared.dsr.sargent.r3.response.UpstreamDataField;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Observer used to respond to commands where data is expected
 *
 * @param <ConfigParameter>
 */
public class ResponseConfigItemObserver<ConfigParameter> extends ResponseObserverImpl
		implements ResponseDataListObserver<ConfigParameter> {

	private static final Logger LOGGER = LogManager.getLogger(ResponseConfigItemObserver.class);
	private final UpstreamCommand upstreamCommand;
	private final FieldParser<ConfigParameter> fieldParser;
	private final List<ConfigParameter> configItems;

	/**
	 * Constructor. Takes the observable to observe, a command describing the object
	 * being observed and a field parser to extract the data.
	 * 
	 * @param observable      The observable to listen to
	 * @param commandSent     A command describing what the observable returns
	 * @param upstreamCommand Upstream command
	 * @param fieldParser     Parser to parse upstream data
	 */
	public ResponseConfigItemObserver(Observable observable, Command commandSent, UpstreamCommand upstreamCommand,
			FieldParser<ConfigParameter> fieldParser) {
		super(observable, commandSent);

		this.fieldParser = fieldParser;
		this.upstreamCommand = upstreamCommand;

		this.configItems = new ArrayList<>();
	}

	@Override
	public List<ConfigParameter> getValues() {
		return configItems;
	}

	/**
	 * Accepts only a data response for exactly the configured upstream command, and passes each of
	 * its fields to the parser. One matching response completes the observer; any other response
	 * returns false.
	 */
	@Override
	public boolean responseReceived(Object response) {
		if (response instanceof ResponseCommandTypeHasdata) {
			ResponseCommandTypeHasdata dataResponse = (ResponseCommandTypeHasdata) response;
			if (dataResponse.getUpstreamCommand() == this.upstreamCommand) {
				for (UpstreamDataField dataField : dataResponse.getUpstreamDataFields()) {
					fieldParser.loadFromByteArray(dataField.getUpstreamData());
					configItems.add(fieldParser.getValue());
				}
				return true;
			}
		}

		return false;
	}
}
