/*
 * Drives a session marked as over capacity through a fixed exchange. A has-data response makes the
 * thread wait and then send a handshake. The handshake's OK answer triggers a set-config carrying
 * the callback-later value, the set-config's OK triggers a kill-session, and the kill-session's OK
 * closes the session. Each step only happens when the device's previous answer is passed back in
 * through validateAndSendReconnectCommandsIfSessionExceeds. The sleep counter is shared by all
 * calls on one instance and only appears in log messages.
 */
package com.assaabloy.shared.dsr.sargent.admin;

import com.assaabloy.shared.dsr.sargent.crypto.CryptographerR3Cleartext;
import com.assaabloy.shared.dsr.sargent.r3.codec.R3CodecFactory;
import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandHandshake;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandKillSession;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandSetConfig;
import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.ConfigItem;
import com.assaabloy.shared.dsr.sargent.r3.generated.ResponseType;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.ConfigParameterValueByte;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommand;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommandTypeHasdata;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommandTypeOk;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.core.session.IoSession;

/**
 * The purpose of this class is to handle SessionExceedDisconnect by sending a handshake,
 * a callback-later config and a kill-session command in turn
 *
 */
public class SessionExceedDisconnectHandler {
	
	private static final Logger LOGGER = LogManager.getLogger(SessionExceedDisconnectHandler.class);
	
	/**
	 * Sent as the callback-later config byte. The only constructor always replaces the default of
	 * 3.
	 */
	private Long callbackIn = 3L;

	/**
	 * Milliseconds the calling thread itself sleeps before the handshake, so that thread is
	 * blocked for the whole wait.
	 */
	private Long handshakeDelayRequired = 150L;
	
	/**
	 * Incremented before the sleep and decremented after it, so the logged value is the number of
	 * threads sleeping at that moment.
	 */
	private final AtomicInteger sleepThreadCount = new AtomicInteger();

	private static final String FOR_SESSION_ID = " for session id: ";
	
	public SessionExceedDisconnectHandler(Long callbackFalloff){
		this.callbackIn = callbackFalloff;
	}

	/**
	 * The purpose of this method is to append handshake command before calling back command
	 * when DSR server is beyond capacity
	 */
	public boolean validateAndSendReconnectCommandsIfSessionExceeds(Command command, R3Moderator moderator, long sessionId){
		// Returns false when the session carries r3.session.exceeds and the command was handled by
		// the exchange. Returns true when the session is unmarked and nothing was sent. An
		// unmapped id throws from bySessionId.
		if(moderator.bySessionId(sessionId).getAttribute("r3.session.exceeds") != null){
			sendCommandsToExceedSession(command, moderator, sessionId);
			return false;
		}
		return true;
	}
	/**
	 * Picks the next step from the response type and the command it answers. Any other command
	 * matches neither branch and nothing is sent.
	 */
	private void sendCommandsToExceedSession(Command command, R3Moderator moderator, long sessionId) {
		final IoSession session = moderator.bySessionId(sessionId);
		if (command instanceof ResponseCommandTypeHasdata
				 && (command.getCommand() == CmdCommand.CMD_RESPONSE|| command.getCommand() == CmdCommand.CMD_EXTENDEDRESPONSE)) {
			// Only a has-data response starts the exchange. Other responses in this branch send
			// nothing.
			if(((ResponseCommand)command).getResponseType() == ResponseType.RESPONSETYPE_HASDATA){
				long startTime = System.currentTimeMillis();
				sleepThreadCount.incrementAndGet();
				LOGGER.warn("ConnectCommUser command recieved but has no room" + FOR_SESSION_ID + " {} and IP_ADDRESS : {}"
						+ "  | Sleeping for 150ms | Current Sleep Count as {}",sessionId, session.getRemoteAddress().toString(), sleepThreadCount);
				delay(handshakeDelayRequired);
				sleepThreadCount.decrementAndGet();
				long timeTakenInSleep = System.currentTimeMillis() - startTime;
				LOGGER.warn("Send handshake and then callback" + FOR_SESSION_ID + " {} and IP_ADDRESS : {} | Wakeup after {} millsecond"
						+ " | Current Sleep Count as {} ", sessionId, session.getRemoteAddress().toString(),timeTakenInSleep, sleepThreadCount);
				// The cryptographer attribute is set to cleartext before every send in this
				// exchange, so each command is written with the cleartext cryptographer whatever
				// the session used before.
				session.setAttribute(R3CodecFactory.CRYPTOGRAPHER, CryptographerR3Cleartext.clearTextCryptographer());
				moderator.sendSessionData(Collections.singletonList(new CommandHandshake()), sessionId);
			}
		}else if(command instanceof ResponseCommandTypeOk && 
				(command.getCommand() == CmdCommand.CMD_RESPONSE || command.getCommand() == CmdCommand.CMD_EXTENDEDRESPONSE)){
			// These are three separate ifs, but each response answers one command, so only the
			// matching step runs.
			if(((ResponseCommandTypeOk)command).getCommandResponse().equals(CmdCommand.CMD_HANDSHAKE)) {
				LOGGER.warn("Handshake Command response recieved" + FOR_SESSION_ID + " {} and IP_ADDRESS : {}", sessionId, session.getRemoteAddress().toString());
				// With callbackFalloff 3, the set-config carries CONFIGITEM_CALLBACKLATER with
				// value 3.
				ConfigParameterValueByte parameterValue = new ConfigParameterValueByte(ConfigItem.CONFIGITEM_CALLBACKLATER, this.callbackIn.intValue());
				Command reconnectCommand =  new CommandSetConfig(parameterValue);
				session.setAttribute(R3CodecFactory.CRYPTOGRAPHER, CryptographerR3Cleartext.clearTextCryptographer());
				moderator.sendSessionData(Collections.singletonList(reconnectCommand), sessionId);
			} 
			if(((ResponseCommandTypeOk)command).getCommandResponse().equals(CmdCommand.CMD_SETCONFIG)) {
				LOGGER.warn("Set Config-161 command response recieved {}" + FOR_SESSION_ID + " and IP_ADDRESS : {}", sessionId, session.getRemoteAddress().toString());
				session.setAttribute(R3CodecFactory.CRYPTOGRAPHER, CryptographerR3Cleartext.clearTextCryptographer());
				moderator.sendSessionData(Collections.singletonList(new CommandKillSession()), sessionId);
			}
			if(((ResponseCommandTypeOk)command).getCommandResponse().equals(CmdCommand.CMD_KILLSESSION)) {
				LOGGER.warn("KillSession Command response recieved {} and IP_ADDRESS : {}", sessionId, session.getRemoteAddress().toString());
				// close(true) closes the session at once without waiting for pending writes to
				// flush.
				session.close(true);
			}
		}
	}
	/**
	 * An interrupt ends the wait early, is logged and stays set on the thread. The caller still
	 * goes on to send the handshake.
	 */
	private void delay(long interval){
		try{
			Thread.sleep(interval);
		}catch(InterruptedException e){
			LOGGER.warn("InterruptedException while thread sleep.");
			Thread.currentThread().interrupt();
		}
	}
}
