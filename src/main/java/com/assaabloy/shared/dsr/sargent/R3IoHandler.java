/*
 * Drives each lock session through MINA callbacks. When a session opens, the moderator starts
 * tracking it. Each received packet is split into commands, which first pass the session-limit
 * check and then either create a door agent from a call-in or go to that session's agent as a
 * reply. A call-in saves the door record if it is new, registers the agent under its serial number
 * and session id, and hands the handshake and attribute read to the worker pool. When a session
 * closes, the moderator drops it before the agent is removed.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.exception.AccessPointUnavailableException;
import com.assaabloy.shared.dsr.model.internal.AccessPointAttribute;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.log.LogEntry;
import com.assaabloy.shared.dsr.sargent.admin.R3Moderator;
import com.assaabloy.shared.dsr.sargent.admin.SessionExceedDisconnectHandler;
import com.assaabloy.shared.dsr.sargent.asn.command.AsnCommand;
import com.assaabloy.shared.dsr.sargent.r3.Packet;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumberParser;
import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamField;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.StringFieldParser;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommandTypeHasdata;
import com.assaabloy.shared.dsr.sargent.r3.response.UpstreamDataField;
import com.assaabloy.shared.dsr.sargent.repository.InMemoryDoorStore;
import com.assaabloy.shared.dsr.util.DsrProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * Handles the lock sessions: registers each session, makes a door agent when the lock calls in
 * with its serial number, handshakes and reads the lock's attributes onto its door record, hands
 * the lock's replies to its agent, logs its unsolicited records and cleans up when the session
 * closes. Work that waits for the lock runs off the I/O thread.
 */
public class R3IoHandler extends IoHandlerAdapter {

    private static final Logger LOGGER = LogManager.getLogger(R3IoHandler.class);

    /**
     * Session attribute key under which the lock's serial number, which is also its middleware
     * door id, is stored at call-in.
     */
    static final String ACCESS_POINT_ID = "access.point.id";

    private final R3Moderator moderator;

    private final SargentDoorAgentRepository repository;

    private final SessionExceedDisconnectHandler sessionExceedDisconnectHandler;

    private final ResponseObserverFactory responseObserverFactory;

    private final InMemoryDoorStore doorStore;

    private final SargentDoorAgentProperties sargentDoorAgentProperties;

    private final DsrProperties dsrProperties;

    /**
     * A cached pool starts a thread for each concurrent call-in and reuses idle ones, so one slow
     * handshake does not hold up another door's.
     */
    private final ExecutorService worker = Executors.newCachedThreadPool();

    public R3IoHandler(R3Moderator moderator, SargentDoorAgentRepository repository,
            SessionExceedDisconnectHandler sessionExceedDisconnectHandler,
            ResponseObserverFactory responseObserverFactory, InMemoryDoorStore doorStore,
            SargentDoorAgentProperties sargentDoorAgentProperties, DsrProperties dsrProperties) {
        this.moderator = moderator;
        this.repository = repository;
        this.sessionExceedDisconnectHandler = sessionExceedDisconnectHandler;
        this.responseObserverFactory = responseObserverFactory;
        this.doorStore = doorStore;
        this.sargentDoorAgentProperties = sargentDoorAgentProperties;
        this.dsrProperties = dsrProperties;
    }

    @Override
    public void sessionOpened(IoSession session) {
        LOGGER.info("Session {} opened from {}", session.getId(), session.getRemoteAddress());
        // Registers the session with the moderator before any message on it is handled.
        moderator.startSession(session);
    }

    @Override
    public void messageReceived(IoSession session, Object message) {
        // A packet may carry several R3 commands; each is handled in order on this I/O thread.
        if (message instanceof Packet) {
            for (Command command : ((Packet) message).getCommands()) {
                commandReceived(session, command);
            }
        } else if (message instanceof AsnCommand) {
            SargentDoorAgent agent = repository.getDoorAgentBySessionId(session.getId());
            if (agent != null) {
                agent.handleReply(message);
            }
        }
    }

    private void commandReceived(IoSession session, Command command) {
        try {
            // When the check returns false the command is dropped here. The check is given the
            // moderator so it can act on the session itself.
            if (!sessionExceedDisconnectHandler.validateAndSendReconnectCommandsIfSessionExceeds(command, moderator,
                    session.getId())) {
                return;
            }
        } catch (AccessPointUnavailableException e) {
            LOGGER.debug("Session {} is not registered, ignoring {}", session.getId(), command);
            return;
        }
        SargentDoorAgent agent = repository.getDoorAgentBySessionId(session.getId());
        // There is no agent yet. Only a call-in can create one, and the call-in command itself is
        // not passed on as a reply.
        if (agent == null) {
            String serialNumber = callInSerialNumber(command);
            if (serialNumber == null) {
                LOGGER.warn("Session {} sent {} before calling in", session.getId(), command);
            } else {
                callIn(session, serialNumber);
            }
            return;
        }
        // Observers waiting on the agent receive every command of the session, whether solicited
        // or not.
        agent.handleReply(command);
        // Every data reply, not just one without a sequence number, is offered to the log
        // transformer, which decides whether it is a log record.
        if (command instanceof ResponseCommandTypeHasdata) {
            logUnsolicitedRecord(agent, (ResponseCommandTypeHasdata) command);
        }
    }

    /**
     * @return the serial number of an unsolicited data reply that carries one, else null
     */
    private static String callInSerialNumber(Command command) {
        // A call-in is a data reply carrying NO_SEQUENCE_NUMBER. The first serial number field
        // found wins. A call-in without such a field returns null and only triggers a warning.
        if (command instanceof ResponseCommandTypeHasdata && command.getSequenceNumber() == Command.NO_SEQUENCE_NUMBER) {
            for (UpstreamDataField field : ((ResponseCommandTypeHasdata) command).getUpstreamDataFields()) {
                if (field.getUpstreamField() == UpstreamField.UPSTREAMFIELD_SERIALNUMBER) {
                    return StringFieldParser.parseSerialNumberData(field.getUpstreamData()).getValue();
                }
            }
        }
        return null;
    }

    private void callIn(IoSession session, String serialNumber) {
        // An existing record is kept, so attributes stored during an earlier session survive a
        // reconnect and are overwritten only where the new read returns a value.
        if (doorStore.getDoorById(serialNumber) == null) {
            doorStore.saveDoor(new Door(serialNumber));
        }
        session.setAttribute(ACCESS_POINT_ID, serialNumber);
        // The serial number doubles as the middleware door id, and the door store is handed to the
        // agent as its DoorEventInterface.
        SargentDoorAgent agent = new SargentDoorAgent(serialNumber, session.getId(),
                SerialNumberParser.parseSerial(serialNumber), moderator, responseObserverFactory,
                sargentDoorAgentProperties, dsrProperties, doorStore);
        // The agent is registered before the handshake starts, because the handshake's replies
        // reach it only through this repository lookup by session id.
        repository.addDoorAgent(serialNumber, session.getId(), agent);
        LOGGER.info("Door {} called in on session {}", serialNumber, session.getId());
        // The handshake and the attribute read wait on replies that messageReceived delivers. They
        // therefore run on the worker, and this I/O thread returns at once.
        worker.execute(() -> {
            try {
                agent.sendHandshake();
                LOGGER.info("Handshake done with door {}", serialNumber);
                readAttributes(agent);
            } catch (RuntimeException e) {
                LOGGER.error("Door {}: {}", serialNumber, e.getMessage());
            }
        });
    }

    /**
     * Reads every attribute of the lock and keeps the values on its door record.
     */
    private void readAttributes(SargentDoorAgent agent) {
        // Asks for every attribute the enum defines, passing the reader a modifiable list of its
        // own.
        Map<AccessPointAttribute, String> attributes = new AccessPointAttributeReader(agent)
                .readAccessPointAttributes(new ArrayList<>(Arrays.asList(AccessPointAttribute.values())));
        // The record exists because callIn saved it before starting this work.
        Door door = doorStore.getAccessPoint(agent.getMiddlewareDoorId());
        // Only attributes present in the map are written; all others keep their current values.
        attributes.forEach(door::setAttribute);
        LOGGER.info("Door {} attributes: {}", agent.getMiddlewareDoorId(), attributes);
    }

    private static void logUnsolicitedRecord(SargentDoorAgent agent, ResponseCommandTypeHasdata record) {
        // A new transformer is made for each record. An entry is logged when either the normal or
        // the enhanced-mode check accepts the record and the transform returns non-null.
        UnsolicitedEventToLogDataTransformer transformer = new UnsolicitedEventToLogDataTransformer();
        if (transformer.isValidEntry(record) || transformer.isValidEntryForEnhancedMode(record)) {
            LogEntry logEntry = transformer.transform(record);
            if (logEntry != null) {
                LOGGER.info("Door {} log entry: {}", agent.getMiddlewareDoorId(), logEntry);
            }
        }
    }

    @Override
    public void sessionClosed(IoSession session) {
        // The moderator releases the session before the agent is removed, so commands that arrive
        // afterwards find no agent.
        moderator.closeSession(session);
        repository.removeDoorAgentBySessionId(session.getId());
        LOGGER.info("Session {} closed", session.getId());
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        // Only logs the error; this method does not close the session.
        LOGGER.error("Session " + session.getId() + ": " + cause.getMessage(), cause);
    }
}
