/*
 * Tracks one ASN command sent to a SargentDoorAgent: startObserving registers with the agent,
 * update hands each AsnCommand the agent publishes to the subclass's responseReceived, and
 * waitForCommand blocks the caller until a success, an error or the end of the wait. The reply
 * flag and the error are shared between the thread running update and the waiting thread, and both
 * are changed under this object's monitor. Each waitForCommand call unregisters the observer and
 * clears both fields on its way out, so a further wait needs startObserving again.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.sargent.asn.command.AsnCommand;
import com.assaabloy.shared.dsr.sargent.asn.command.ErrorAsnResponseException;
import com.assaabloy.shared.dsr.sargent.hid.HIDReaderPresentationFrameBuilder;
import com.assaabloy.shared.dsr.sargent.hid.HidFileUtil;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.util.Observable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class ResponseObserverAsnImpl implements ResponseObserverAns {
	private static final Logger LOGGER = LogManager.getLogger( ResponseObserverImpl.class );
	private static final Logger READERLOGGER = LogManager.getLogger( "readerLogger" );



	private final Observable observable;
	private final AsnCommand commandCmd;
	private AsnCommand error;
	private boolean gotValidCommandReply;
	private int sequenceNumber;
	SargentDoorAgent agent;

	public HIDReaderPresentationFrameBuilder getHidReaderPresentationFrameBuilder() {
		return hidReaderPresentationFrameBuilder;
	}

	public AsnCommand getCommandCmd() {
		return commandCmd;
	}

	public void setHidReaderPresentationFrameBuilder( HIDReaderPresentationFrameBuilder hidReaderPresentationFrameBuilder ) {
		this.hidReaderPresentationFrameBuilder = hidReaderPresentationFrameBuilder;
	}

	private HIDReaderPresentationFrameBuilder hidReaderPresentationFrameBuilder;

	/**
	 * @param observable
	 * @param commandSent
	 */
	public ResponseObserverAsnImpl( Observable observable, AsnCommand commandSent ) {
		this.observable = observable;
		// The observable must be a SargentDoorAgent or this cast throws; the agent supplies the
		// door id, serial number and session id for each log line.
		this.agent = (SargentDoorAgent)observable;
		this.commandCmd = commandSent;
		hidReaderPresentationFrameBuilder = new HIDReaderPresentationFrameBuilder();
		gotValidCommandReply = false;
		error = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update( Observable o, Object arg ) {
		if (arg instanceof AsnCommand) {
			AsnCommand responseAsnCommand = (AsnCommand) arg;

			// update does no sequence or command matching of its own, so any filtering of replies
			// is left to responseReceived.
			ASNresponseType responseType = responseReceived( arg );

			LOGGER.debug( HidFileUtil.log( agent.getMiddlewareDoorId(), agent.getActualSerialNumber().getSerialNumber(), agent.getSessionId(), "Observer changed ASN response recived: " + responseType ) );

			if (responseType.equals( ASNresponseType.VALID )) {
				synchronized (this) {
					gotValidCommandReply = true;
					notifyAll();
				}
			} else if (responseType.equals(ASNresponseType.INVALID)){
				synchronized (this) {
					error = responseAsnCommand;
					notifyAll();
				}
			} else if (responseType.equals(ASNresponseType.INCOMPLETE)){
				synchronized (this) {
					gotValidCommandReply = true;
				}
			}
		}
	}

	@Override
	public synchronized boolean waitForCommand( long wait ) throws ErrorAsnResponseException {

		synchronized (this) {
			// A reply that arrived before the wait began is taken at once, with the same cleanup
			// as the finally block.
			if (gotValidCommandReply) {
				observable.deleteObserver( this );
				gotValidCommandReply = false;
				error = null;
				return true;
			}
		}

		try {
			// As with Object.wait, a value of 0 waits until notified, with no timeout. An error that
			// came before the wait ends it at once, and a wakeup before the reply or the timeout
			// waits on.
			long end = System.currentTimeMillis() + wait;
			long left = wait;
			// Example: wait 5000 sets end 5000 ms ahead; a wakeup at 2000 ms with no reply leaves
			// left near 3000 and waits again, and at 5000 ms the loop ends and false is returned.
			// A negative wait skips the loop.
			while (!gotValidCommandReply && error == null && (wait == 0 || left > 0)) {
				wait( left );
				left = wait == 0 ? 0 : end - System.currentTimeMillis();
			}

			if (error != null) {
				LOGGER.warn( HidFileUtil.log( agent.getMiddlewareDoorId(), agent.getActualSerialNumber().getSerialNumber(), agent.getSessionId(), "twaitForCommand ErrorResponse Message error   " + HexStringUtils.toHex( error.toByteArray() ) ) );

				throw new ErrorAsnResponseException( error );
			}

			return gotValidCommandReply;

		} catch (InterruptedException e) {
			LOGGER.warn( HidFileUtil.log( agent.getMiddlewareDoorId(), agent.getActualSerialNumber().getSerialNumber(), agent.getSessionId(), "Interrupted while waiting for command" ), e );
			Thread.currentThread().interrupt();

			return false;
		} finally {
			LOGGER.debug( HidFileUtil.log( agent.getMiddlewareDoorId(), agent.getActualSerialNumber().getSerialNumber(), agent.getSessionId(), "Deleteting observer" ) );
			// Runs on every exit, including the thrown error, so this observer is unregistered and
			// reset after each wait.
			observable.deleteObserver( this );
			gotValidCommandReply = false;
			error = null;
		}
	}

	@Override
	public void startObserving() {
		LOGGER.trace( HidFileUtil.log( agent.getMiddlewareDoorId(), agent.getActualSerialNumber().getSerialNumber(), agent.getSessionId(), "Adding myself as an observer" ) );
		// Replies the agent publishes before this call never reach update.
		observable.addObserver(this);
	}

	enum ASNresponseType{VALID,INVALID,INCOMPLETE}
	
	/**
	 * Called when a response to the command has been received.
	 * 
	 * @param response
	 */
	public abstract ASNresponseType responseReceived(Object response);
}
