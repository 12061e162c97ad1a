package com.assaabloy.shared.dsr.sargent.admin;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.core.session.IoSession;

/**
 * An extension of {@link R3ModeratorImpl} that monitors the 
 * maximum number of allowed sessions. If the maximum is exceeded,
 * new sessions are marked as exceeding, and sessions from an
 * already registered address are closed.
 *
 */
public class SessionThrottlingR3Moderator extends R3ModeratorImpl {
	
	private Logger logger = LogManager.getLogger(SessionThrottlingR3Moderator.class);
	private static final String FOR_SESSION_ID = " for session id: ";
	/**
	 * Used when the no-argument constructor is chosen.
	 */
	private Long maxSessions = 1024L;
	
	public SessionThrottlingR3Moderator() {
	}
	
	public SessionThrottlingR3Moderator(final Long maxSessions) {
		this.maxSessions = maxSessions;
	}
	
	@Override
	public void startSession (final IoSession ioSession) {
		boolean isSessionAlreadyExist = false;
		// An id that is already mapped is left alone, so room is checked only for new sessions.
		if (!sessions.containsKey(ioSession.getId())) {
			// When full, a new session is marked as exceeding but still registered, unless its
			// host is already mapped. So the map can grow past maxSessions.
			if (!hasRoomForAnotherSession()) {
				logger.warn("Has no room for session id: " + ioSession.getId());
				ioSession.setAttribute("r3.session.exceeds", "true");
				isSessionAlreadyExist = checkAlreadyExistingSession(ioSession);
			}
			if (!isSessionAlreadyExist) {
				super.startSession(ioSession);
			} else {
				// This session is dropped because another session from the same host is already
				// mapped.
				ioSession.close(true);
			}
		}
	}
	
	/**
	 * Verifies if a new session is allowed or if the maximum has been
	 * exceeded.
	 * 
	 * @return <code>true</code> if a new session is allowed; otherwise <code>false</code>.
	 */
	private boolean hasRoomForAnotherSession() {
		// With maxSessions 1024, the 1025th session finds no room. A null maxSessions throws when
		// unboxed.
		return sessions.size() < maxSessions;
	}
	/**
	 * Calculates the size of currently collected offline sessions.
	 * 
	 * @return the number of values if the attribute "r3.session.countable" is contained.
	 */
	private int countOfflineSessions() {
		int counter = 0;
		for(IoSession ioSession : sessions.values()) {
		    if (ioSession.containsAttribute("r3.session.countable")) {
		    	counter++;
		    }		    
		}
		return counter;
	}

	/**
	 * A MINA worker thread may get two or more socket connection from same IP one after another
	 * And only one will be registered and remaining has to be driven out of the session.
	 */
	private boolean checkAlreadyExistingSession(IoSession currentSession){
		// Only the host is compared, so two sessions from one address count as the same, whatever
		// their ports.
		final String currentSessionAddress = getValidSessionAddress(currentSession.getRemoteAddress().toString());
		for(IoSession session: sessions.values()){
			final String ioSessionAddress = getValidSessionAddress(session.getRemoteAddress().toString());
			if(ioSessionAddress.equals(currentSessionAddress)){
				logger.warn(FOR_SESSION_ID + " {},same IP already exist in session map hence closing it!", currentSession.getId());
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Modify session address by removing the port number.
	 * E.g "AC1/203.0.113.41:39623" will be changed to "203.0.113.41"
	 */
	private String getValidSessionAddress(String sessionAddress) {
		if(sessionAddress != null && sessionAddress.contains(":")){
			return sessionAddress.substring(sessionAddress.indexOf("/") + 1, sessionAddress.lastIndexOf(":"));
		}else {
			return sessionAddress;
		}
	}
}
