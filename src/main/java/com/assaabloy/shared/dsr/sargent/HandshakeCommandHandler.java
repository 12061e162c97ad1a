/*
 * Sends a handshake command to a door over the session held by a SargentDoorAgent and waits for
 * the door's reply, retrying until a reply arrives or the retry limit is used up. sendHandshake
 * drives the loop, and sendHandshakeCommand builds, registers and sends one handshake. The private
 * wait step decides success and adjusts the agent's state. All collaborators, the door id and the
 * session id are taken from the agent once, at construction.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.exception.DoorTimeoutCommunicationException;
import com.assaabloy.shared.dsr.model.internal.endpoint.CryptoAlgorithm;
import com.assaabloy.shared.dsr.sargent.admin.R3Moderator;
import com.assaabloy.shared.dsr.sargent.crypto.CryptographerR3;
import com.assaabloy.shared.dsr.sargent.r3.codec.R3CodecFactory;
import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandHandshake;
import com.assaabloy.shared.dsr.sargent.r3.response.ErrorResponseException;
import com.assaabloy.shared.dsr.util.DsrProperties;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HandshakeCommandHandler {

	private static final Logger LOGGER = LogManager.getLogger(HandshakeCommandHandler.class);

	private static final Logger READERLOGGER = LogManager.getLogger("readerLogger");

	private static final String FOR_SESSION_ID = " for session id: {}";

	private static final String HANDSHAKE_MAX_RETRY = "ipR3.handshake.retries";

	private SargentDoorAgent sargentDoorAgent;

	private ResponseObserverFactory responseObserverFactory;

	private SargentDoorAgentProperties sargentDoorAgentProperties;

	private R3Moderator moderator;

	private DsrProperties dsrProperties;

	private final String middlewareDoorId;
	private final Long sessionId;

	public HandshakeCommandHandler(SargentDoorAgent sargentDoorAgent) {
		this.sargentDoorAgent = sargentDoorAgent;
		this.responseObserverFactory = sargentDoorAgent.getResponseObserverFactory();
		this.sargentDoorAgentProperties = sargentDoorAgent.getSargentDoorAgentProperties();
		this.moderator = sargentDoorAgent.getModerator();
		this.dsrProperties = sargentDoorAgent.getDsrProperties();
		this.middlewareDoorId = sargentDoorAgent.getMiddlewareDoorId();
		this.sessionId = sargentDoorAgent.getSessionId();
	}

	/**
	 * Makes one first attempt plus up to maxRetries retries, so the default of 5 allows six sends
	 * in all. When every attempt fails it throws with the session's crypto algorithm, which may be
	 * null.
	 */
	public void sendHandshake() {
		// retry count is configurable, defaulting to 5
		int retryCount = 0, maxRetries = dsrProperties.getInteger(HANDSHAKE_MAX_RETRY, 5);
		boolean handshakeSucceeded = sendHandshakeCommand();

		while (!handshakeSucceeded && retryCount < maxRetries) {
			handshakeSucceeded = sendHandshakeCommand();
			retryCount++;
			LOGGER.warn("Could not send handshake for session id: {} to door {} retryCount : {}", sessionId,
					middlewareDoorId, retryCount);
		}

		if (!handshakeSucceeded) {
			LOGGER.error("Could not send handshake after {} retries" + FOR_SESSION_ID + " to door {}",
					maxRetries, sessionId, middlewareDoorId);
			throw new DoorTimeoutCommunicationException(middlewareDoorId, getSendCryptographer());
		}
	}

	/**
	 * Each attempt gets a fresh sequence number from the agent. The observer is started before the
	 * data is sent, so a reply that comes back at once still reaches it. Returns whether the reply
	 * came within the normal response timeout.
	 */
	public boolean sendHandshakeCommand() {
		// Send handshake
		List<Command> handShakes = new LinkedList<Command>();
		final CommandHandshake handshake = new CommandHandshake();

		handshake.setSequenceNumber(sargentDoorAgent.generateSequenceNumber());
		handShakes.add(handshake);

		ResponseObserver handshakeObserver = responseObserverFactory.createResponseOkObserver(sargentDoorAgent,
				handshake, 1);
		handshakeObserver.startObserving();
		LOGGER.info("Handshake Command sent from sargentDoorAgent class for session id: {}", sessionId);
		moderator.sendSessionData(handShakes, sessionId);

		return waitForHandhsakeResponseCommand(handshakeObserver,
				sargentDoorAgentProperties.getIpr3ResponseTimeoutNormal());

	}

	/**
	 * An error reply counts as a failure. On any failure the agent's last sent command is reset.
	 * addOrRemoveSessionAttribute is called with true before waiting and with false only after a
	 * successful wait.
	 */
	private boolean waitForHandhsakeResponseCommand(ResponseObserver observer, long responseTimeOut) {
		boolean waitResult = false;
		try {
			sargentDoorAgent.addOrRemoveSessionAttribute(true);
			waitResult = observer.waitForCommand(responseTimeOut);
		} catch (ErrorResponseException e) {
			// reset last sent command if we got an error.
			waitResult = false;
			String errorReason = "Lock is unable to process this command. " + e.getError().getCommandResponse()
					+ " failed because of " + e.getError().getResponseType().name() + "for session id: " + sessionId
					+ " and  middlewareDoorId: " + middlewareDoorId;
			LOGGER.error(errorReason);
			sargentDoorAgent.resetLastSentCommand();
		}

		/**
		 * if we fail or don't get an expected response reset the last sent command
		 */
		if (!waitResult) {
			sargentDoorAgent.resetLastSentCommand();
		} else {
			sargentDoorAgent.addOrRemoveSessionAttribute(false);
		}
		return waitResult;

	}
	
	/**
	 * Reads the cryptographer stored on the session under the codec factory's key and returns its
	 * algorithm, or null when the session has none.
	 */
	private CryptoAlgorithm getSendCryptographer() {
        final CryptographerR3 cryptographer = (CryptographerR3) moderator.bySessionId(sessionId).getAttribute(R3CodecFactory.CRYPTOGRAPHER);

        if (cryptographer != null) {
            return cryptographer.getCryptoAlgorithm();
        }

        return null;
    }
}
