/*
 * Tracks one R3 command sent to the lock: update filters published ResponseCommands by sequence
 * number and command code, records either an error or a success verdict from the subclass's
 * responseReceived, and wakes the thread blocked in waitForCommand. The constructor keeps the sent
 * command's code and sequence number for that matching. waitForCommand unregisters the observer
 * and clears its state on every exit, so startObserving has to run before the reply arrives and
 * again before any further wait.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.ResponseType;
import com.assaabloy.shared.dsr.sargent.r3.response.ErrorResponseException;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommand;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommandTypeError;

import java.util.Observable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class ResponseObserverImpl implements ResponseObserver {
	private static final Logger LOGGER = LogManager.getLogger( ResponseObserverImpl.class );

	private final Observable observable;
	private final CmdCommand commandCmd;
	private ResponseCommandTypeError error;
	private boolean gotValidCommandReply;
	private int sequenceNumber;

	/**
	 * @param observable
	 * @param commandSent
	 */
	public ResponseObserverImpl( Observable observable, Command commandSent ) {
		this.observable = observable;
		this.commandCmd = commandSent.getCommand();
		this.sequenceNumber = commandSent.getSequenceNumber();
		gotValidCommandReply = false;
		error = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update( Observable observable, Object arg ) {

		// Anything else, such as an HID reader reply, is for other observers.
		if (!(arg instanceof ResponseCommand)) {
			return;
		}
		ResponseCommand responseCommand = (ResponseCommand) arg;

		// A reply sequence number of -1 matches any command; otherwise it must equal the sent one.
		// Example: sent 12, a reply with 12 or -1 passes and one with 11 is ignored.
		boolean sequenceNumberCheck = (responseCommand.getSequenceNumber() == -1) || (responseCommand.getSequenceNumber() == sequenceNumber);

		boolean isNosession = responseCommand.getResponseType().equals(ResponseType.RESPONSETYPE_NOSESSION);

		if (arg instanceof ResponseCommandTypeError) {
			ResponseCommandTypeError response = (ResponseCommandTypeError) arg;
			// A NOSESSION error is accepted whatever its sequence number, but each error must name
			// the sent command's code, so errors for other commands are dropped; a later matching
			// error replaces an earlier one.
			if ((sequenceNumberCheck || isNosession) && response.getCommandResponse() == commandCmd) {
				synchronized (this) {
					error = response;
					notifyAll();
				}
			}
		} else if (sequenceNumberCheck && responseReceived( arg )) {
			synchronized (this) {
				gotValidCommandReply = true;
				notifyAll();
			}
		}
	}

	@Override
	public synchronized boolean waitForCommand( long wait ) throws ErrorResponseException {

		synchronized (this) {
			// A reply recorded before the wait began returns true at once, with the same cleanup
			// as the finally block.
			if (gotValidCommandReply) {
				observable.deleteObserver( this );
				gotValidCommandReply = false;
				error = null;
				LOGGER.debug("Retrurning true from synchronized waitForCommand ");
				return true;
			}
		}

		try {

			LOGGER.info("Waiting for command till the time {} ms all the response received.", wait);

			// A value of 0 waits until notified, with no timeout. An error that came before the
			// wait ends it at once, and a wakeup before the reply or the timeout waits on.
			long end = System.currentTimeMillis() + wait;
			long left = wait;
			while (!gotValidCommandReply && error == null && (wait == 0 || left > 0)) {
				wait( left );
				left = wait == 0 ? 0 : end - System.currentTimeMillis();
			}

			// An error wins over a reply: if both were recorded, the exception is thrown.
			if (error != null) {

				LOGGER.warn("waitForCommand ErrorResponse Message {} error {}",error.getCommandResponse(),error.getResponseType());
				throw new ErrorResponseException( error );
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Returning value as for Wait for command as  {}",gotValidCommandReply);
			}

			return gotValidCommandReply;

		} catch (InterruptedException e) {
			LOGGER.warn( "Interrupted while waiting for command", e );
			Thread.currentThread().interrupt();

			return false;
		} finally {
			// Runs on every exit, including the thrown exception, so a reused observer needs
			// startObserving again.
			observable.deleteObserver( this );
			gotValidCommandReply = false;
			error = null;
		}
	}

	@Override
	public void startObserving() {
		LOGGER.trace( "Adding myself as an observer" );

		observable.addObserver( this );
	}

	/**
	 * Called when a response to the command has been received.
	 * 
	 * @param response
	 */
	public abstract boolean responseReceived( Object response );

	CmdCommand getCommandCmd() {
		return commandCmd;
	}
}
