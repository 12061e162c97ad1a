/*
 * Keeps a map of open MINA sessions keyed by session id and writes outgoing commands to them.
 * startSession and closeSession add and remove entries, and bySessionId looks up an id or throws
 * AccessPointUnavailableException. Both send methods look up the session before the loop, so a
 * null or unmapped id fails before any command is written.
 */
package com.assaabloy.shared.dsr.sargent.admin;

import com.assaabloy.shared.dsr.exception.AccessPointUnavailableException;
import com.assaabloy.shared.dsr.sargent.asn.command.AsnCommand;
import com.assaabloy.shared.dsr.sargent.r3.command.Command;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.util.CopyOnWriteMap;

/**
 * Implementation of the {@link R3Moderator} interface. Provides maintenance for a map of
 * {@link IoSession} based upon the session's id and handles both session data and control commands.
 *
 */
public class R3ModeratorImpl implements R3Moderator {

	private Logger logger = LogManager.getLogger(R3ModeratorImpl.class);

	private static final String FOR_SESSION_ID = " for session id: ";

	/**
	 * Subclasses read this map directly, for example to count sessions before registering a new
	 * one.
	 */
	protected final CopyOnWriteMap<Long, IoSession> sessions = new CopyOnWriteMap<>();

	@Override
	public void startSession(final IoSession ioSession) {
		// A session whose id is already mapped replaces the earlier entry.
		sessions.put(ioSession.getId(), ioSession);
	}

	@Override
	public void closeSession(final IoSession session) {
		// A null session is ignored, and removing an id that is not mapped changes nothing.
		if (session != null) {
			sessions.remove(session.getId());
		}
	}

	@Override
	public IoSession bySessionId(final Long sessionId) throws AccessPointUnavailableException {
		// A null id and an unmapped id both end in the exception. The send methods do not declare
		// it, so it propagates unchecked to their callers.
		if (sessionId != null && sessions.containsKey(sessionId)) {
			return sessions.get(sessionId);
		} else {
			logger.debug("No session for session id:  {} currently mapped", sessionId);
			throw new AccessPointUnavailableException("No session with id " + sessionId + " currently mapped");
		}
	}

	@Override
	public void sendSessionData(final List<? extends Command> commands, final Long sessionId) {
		final IoSession session = bySessionId(sessionId);
		for (final Command command : commands) {
			// The message is built only when debug logging is on. The cast expects access.point.id
			// to hold a String or be absent.
			if (logger.isDebugEnabled()) {
				final String accessPointId = (String) session.getAttribute("access.point.id");
				final StringBuilder message = new StringBuilder("R3 CALL: " + String.valueOf(command).toUpperCase() + "\n");
				message.append("Id:" + accessPointId + ", Command:" + command + FOR_SESSION_ID + sessionId + "\n");
				logger.debug(message.toString());
			}
			// Commands are written in list order, and an empty list writes nothing.
			session.write(command);
		}
	}

	@Override
	public void sendAsnSessionData(final List<? extends AsnCommand> commands, final Long sessionId) {
		final IoSession session = bySessionId(sessionId);
		for (final AsnCommand command : commands) {
			// ASN commands are written in list order without any logging.
			session.write(command);
		}
	}
}
