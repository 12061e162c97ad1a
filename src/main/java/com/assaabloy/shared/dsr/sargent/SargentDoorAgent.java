package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.exception.DoorCommunicationErrorReason;
import com.assaabloy.shared.dsr.exception.DoorTimeoutCommunicationException;
import com.assaabloy.shared.dsr.exception.UnrecoverableDoorCommunicationException;
import com.assaabloy.shared.dsr.modules.DoorEventInterface;
import com.assaabloy.shared.dsr.sargent.admin.R3Moderator;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumber;
import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.response.ErrorResponseException;
import com.assaabloy.shared.dsr.util.DsrProperties;

import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Talks to one lock over its session: sends commands through the moderator and hands each reply
 * the lock sends to the observers waiting for it.
 */
public class SargentDoorAgent extends Observable {

    private static final Logger LOGGER = LogManager.getLogger(SargentDoorAgent.class);

    /**
     * Session attribute present while a handshake waits for its answer.
     */
    static final String SESSION_COUNTABLE = "r3.session.countable";

    /**
     * Sequence numbers run from 0 to 254; 255 stands for none on the wire.
     */
    private static final int SEQUENCE_NUMBERS = 255;

    private final String middlewareDoorId;

    private final Long sessionId;

    private final SerialNumber serialNumber;

    private final R3Moderator moderator;

    private final ResponseObserverFactory responseObserverFactory;

    private final SargentDoorAgentProperties sargentDoorAgentProperties;

    private final DsrProperties dsrProperties;

    private final DoorEventInterface doorEventInterface;

    private int sequenceNumber;

    private volatile List<Command> lastSentCommands;

    private volatile String firmwareVersion;

    public SargentDoorAgent(String middlewareDoorId, Long sessionId, SerialNumber serialNumber, R3Moderator moderator,
            ResponseObserverFactory responseObserverFactory, SargentDoorAgentProperties sargentDoorAgentProperties,
            DsrProperties dsrProperties, DoorEventInterface doorEventInterface) {
        this.middlewareDoorId = middlewareDoorId;
        this.sessionId = sessionId;
        this.serialNumber = serialNumber;
        this.moderator = moderator;
        this.responseObserverFactory = responseObserverFactory;
        this.sargentDoorAgentProperties = sargentDoorAgentProperties;
        this.dsrProperties = dsrProperties;
        this.doorEventInterface = doorEventInterface;
    }

    public String getMiddlewareDoorId() {
        return middlewareDoorId;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public SerialNumber getSerialNumber() {
        return serialNumber;
    }

    /**
     * @return the serial number the lock called in with
     */
    public SerialNumber getActualSerialNumber() {
        return serialNumber;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public ResponseObserverFactory getResponseObserverFactory() {
        return responseObserverFactory;
    }

    public SargentDoorAgentProperties getSargentDoorAgentProperties() {
        return sargentDoorAgentProperties;
    }

    public R3Moderator getModerator() {
        return moderator;
    }

    public DsrProperties getDsrProperties() {
        return dsrProperties;
    }

    public DoorEventInterface getDoorEventInterface() {
        return doorEventInterface;
    }

    public synchronized int generateSequenceNumber() {
        int next = sequenceNumber;
        sequenceNumber = (sequenceNumber + 1) % SEQUENCE_NUMBERS;
        return next;
    }

    /**
     * Marks the session as counted while a handshake is outstanding, and clears the mark after.
     */
    public void addOrRemoveSessionAttribute(boolean add) {
        if (add) {
            moderator.bySessionId(sessionId).setAttribute(SESSION_COUNTABLE, Boolean.TRUE);
        } else {
            moderator.bySessionId(sessionId).removeAttribute(SESSION_COUNTABLE);
        }
    }

    public void resetLastSentCommand() {
        lastSentCommands = null;
    }

    public void sendToDoorWithoutHandshake(List<Command> commands) {
        lastSentCommands = commands;
        moderator.sendSessionData(commands, sessionId);
    }

    /**
     * @throws DoorTimeoutCommunicationException when no handshake is answered
     */
    public void sendHandshake() {
        new HandshakeCommandHandler(this).sendHandshake();
    }

    /**
     * Handshakes, then sends the command and waits for the lock's OK.
     *
     * @throws DoorTimeoutCommunicationException when the lock does not answer
     */
    public boolean sendCommandToLockWaitforOkWithHandshake(Command command) {
        sendHandshake();
        List<Command> commands = Collections.singletonList(command);
        ResponseObserver observer = responseObserverFactory.createResponseOkObserver(this, command, 1);
        observer.startObserving();
        sendToDoorWithoutHandshake(commands);
        if (!waitForCommand(observer, sargentDoorAgentProperties.getIpr3ResponseTimeoutNormal(), commands)) {
            throw new DoorTimeoutCommunicationException(middlewareDoorId);
        }
        return true;
    }

    /**
     * Waits for the observer's reply. A command that goes unanswered is sent again, up to the lost
     * packet send attempts in all.
     *
     * @param sentCommands the commands sent, null for the last ones
     * @return false when no reply came to any attempt
     * @throws UnrecoverableDoorCommunicationException when the lock answered with an error
     */
    public boolean waitForCommand(ResponseObserver observer, long timeout, List<Command> sentCommands) {
        List<Command> commands = sentCommands == null ? lastSentCommands : sentCommands;
        long attempts = Math.max(1, sargentDoorAgentProperties.getIpr3LostPacketWorkaroundMaxSendAttempts());
        try {
            for (int attempt = 1;; attempt++) {
                if (observer.waitForCommand(timeout)) {
                    return true;
                }
                if (attempt >= attempts || commands == null) {
                    return false;
                }
                LOGGER.warn("No reply from door {} to {}, sending again ({} of {})", middlewareDoorId, commands,
                        attempt + 1, attempts);
                observer.startObserving();
                moderator.sendSessionData(commands, sessionId);
            }
        } catch (ErrorResponseException e) {
            throw new UnrecoverableDoorCommunicationException("Door " + middlewareDoorId + " answered "
                    + e.getError().getCommandResponse() + " with " + e.getError().getResponseType(),
                    DoorCommunicationErrorReason.ERROR_RESPONSE);
        }
    }

    /**
     * Hands a reply the lock sent to the observers.
     */
    public void handleReply(Object reply) {
        setChanged();
        notifyObservers(reply);
    }

    @Override
    public String toString() {
        return "SargentDoorAgent[" + middlewareDoorId + ", session " + sessionId + "]";
    }
}
