/*
 * Represents one connected lock. Commands go out through the moderator on the agent's session, and
 * every reply the I/O handler passes to handleReply is broadcast to the registered observers, each
 * of which picks out the reply it waits for. A caller gets an observer from the factory, starts
 * it, sends, then calls waitForCommand, which resends on timeout; sendAndWaitForOk and
 * runRadioScript wrap this sequence. The agent also hands out wrapping sequence numbers, remembers
 * the last commands sent for resends, and writes certificate expiry dates and the tamper flag to
 * the door record through DoorEventInterface.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.exception.DoorCommunicationErrorReason;
import com.assaabloy.shared.dsr.exception.DoorTimeoutCommunicationException;
import com.assaabloy.shared.dsr.exception.UnrecoverableDoorCommunicationException;
import com.assaabloy.shared.dsr.model.internal.AccessPointAttribute;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.modules.DoorEventInterface;
import com.assaabloy.shared.dsr.sargent.admin.R3Moderator;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumber;
import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandNetcommSendExpect;
import com.assaabloy.shared.dsr.sargent.r3.command.netcomm.sendexpect.SendExpectConfigurationRecord;
import com.assaabloy.shared.dsr.sargent.r3.command.netcomm.sendexpect.SendExpectScriptService;
import com.assaabloy.shared.dsr.sargent.r3.generated.NetcommSendExpect;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamCommand;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.sendexpect.SendExpectLogRecord;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.sendexpect.SendExpectLogRecordParser;
import com.assaabloy.shared.dsr.sargent.r3.response.ErrorResponseException;
import com.assaabloy.shared.dsr.util.DsrProperties;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.apache.commons.lang3.StringUtils;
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

    /**
     * Matched ignoring case, so lines starting with AT+ or at+ both begin a new command in
     * parseCommandLog.
     */
    private static final String AT_COMMAND_PREFIX = "at+";

    private final String middlewareDoorId;

    /**
     * The session id the moderator addresses this lock by. It is fixed for the agent's life, and
     * R3IoHandler creates a new agent for every call-in session.
     */
    private final Long sessionId;

    private final SerialNumber serialNumber;

    private final R3Moderator moderator;

    private final ResponseObserverFactory responseObserverFactory;

    private final SargentDoorAgentProperties sargentDoorAgentProperties;

    private final DsrProperties dsrProperties;

    private final DoorEventInterface doorEventInterface;

    /**
     * The next sequence number to hand out; it is read and advanced only inside the synchronized
     * generateSequenceNumber.
     */
    private int sequenceNumber;

    /**
     * Volatile because the sending thread sets it and a later waitForCommand, possibly on another
     * thread, reads it when no command list is passed.
     */
    private volatile List<Command> lastSentCommands;

    /**
     * Volatile so that a version set on one thread is seen by other threads without locking.
     */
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
        // Returns the same value as getSerialNumber.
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

    /**
     * Returns the current number and then steps it modulo 255, so 0 follows 254 and 255 is never
     * handed out.
     */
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
        // After this, a waitForCommand called with null commands has nothing to resend.
        lastSentCommands = null;
    }

    public void sendToDoorWithoutHandshake(List<Command> commands) {
        // Recorded before sending so that a waitForCommand called with null can resend these
        // commands.
        lastSentCommands = commands;
        moderator.sendSessionData(commands, sessionId);
    }

    /**
     * @throws DoorTimeoutCommunicationException when no handshake is answered
     */
    public void sendHandshake() {
        // A fresh HandshakeCommandHandler is made for each handshake; the agent itself stores no
        // handshake state.
        new HandshakeCommandHandler(this).sendHandshake();
    }

    /**
     * Handshakes, then sends the command and waits for the lock's OK.
     *
     * @throws DoorTimeoutCommunicationException when the lock does not answer
     */
    public boolean sendCommandToLockWaitforOkWithHandshake(Command command) {
        // Any handshake failure throws before the command is sent. This method returns true or
        // throws; it never returns false.
        sendHandshake();
        sendAndWaitForOk(command);
        return true;
    }

    /**
     * @throws DoorTimeoutCommunicationException when the lock does not answer OK
     */
    private void sendAndWaitForOk(Command command) {
        List<Command> commands = Collections.singletonList(command);
        // Expects one OK reply for this command.
        ResponseObserver observer = responseObserverFactory.createResponseOkObserver(this, command, 1);
        // Observing starts before the send so that an OK arriving quickly is not missed.
        observer.startObserving();
        sendToDoorWithoutHandshake(commands);
        // The normal timeout applies to each attempt, and waitForCommand may resend the command
        // before giving up.
        if (!waitForCommand(observer, sargentDoorAgentProperties.getIpr3ResponseTimeoutNormal(), commands)) {
            throw new DoorTimeoutCommunicationException(middlewareDoorId);
        }
    }

    /**
     * Runs the radio firmware version script on the lock's radio.
     *
     * @return the radio's log of the script
     */
    public String fetchRadioLogs() {
        return runRadioScript(new SendExpectScriptService().getScriptForRadioFirmwareVersion(),
                NetcommSendExpect.NETCOMMSENDEXPECT_LOG);
    }

    /**
     * Runs the Redpine radio's firmware version and network status script on the lock's radio.
     *
     * @return the radio's network status log of the script
     */
    public String fetchRadioLogsRedpineNetworkStatus() {
        return runRadioScript(new SendExpectScriptService().getScriptForRadioFirmwareVersionRedpine(),
                NetcommSendExpect.NETCOMMSENDEXPECT_NWSTATUSLOG);
    }

    /**
     * Loads the script into the lock's send-expect engine step by step, runs it and fetches its log.
     */
    private String runRadioScript(List<SendExpectConfigurationRecord> script, NetcommSendExpect log) {
        // Sends CLEAR, then one ADD per script step, then BEGIN. Each waits for its OK before the
        // next goes out, each gets a fresh sequence number, and a timeout on any of them throws
        // and stops the script.
        sendAndWaitForOk(numbered(new CommandNetcommSendExpect(NetcommSendExpect.NETCOMMSENDEXPECT_CLEAR)));
        for (SendExpectConfigurationRecord step : script) {
            sendAndWaitForOk(numbered(new CommandNetcommSendExpect(NetcommSendExpect.NETCOMMSENDEXPECT_ADD, step)));
        }
        sendAndWaitForOk(numbered(new CommandNetcommSendExpect(NetcommSendExpect.NETCOMMSENDEXPECT_BEGIN)));
        // The log request waits with the extended timeout rather than the normal one, and its
        // observer collects the reply as a list of records.
        Command logCommand = numbered(new CommandNetcommSendExpect(log));
        List<Command> commands = Collections.singletonList(logCommand);
        ResponseSendExpectObserver observer = new ResponseSendExpectObserver(this, logCommand,
                UpstreamCommand.UPSTREAMCOMMAND_SENDEXPECTLOG, new SendExpectLogRecordParser());
        observer.startObserving();
        sendToDoorWithoutHandshake(commands);
        if (!waitForCommand(observer, sargentDoorAgentProperties.getIpr3ResponseTimeoutExtended(), commands)) {
            throw new DoorTimeoutCommunicationException(middlewareDoorId);
        }
        StringBuilder logs = new StringBuilder();
        // Records marked end of file are skipped. The remaining records' log data are joined in
        // list order with no separators.
        for (SendExpectLogRecord record : observer.getValues()) {
            if (!record.isEndOfFile()) {
                logs.append(record.getLogData());
            }
        }
        return logs.toString();
    }

    private Command numbered(Command command) {
        // Sets the number on the command in place and returns it, so the call can wrap a
        // constructor.
        command.setSequenceNumber(generateSequenceNumber());
        return command;
    }

    /**
     * Splits a radio log into its AT commands, each with the radio's reply lines after it.
     */
    public Map<String, String> parseCommandLog(String radioLogs) {
        // A linked map keeps the commands in log order. For example, the lines AT+X, 1.0, a blank
        // line and OK give one entry, AT+X, whose reply is 1.0 and OK on two lines.
        Map<String, String> commandLog = new LinkedHashMap<>();
        // Null until the first AT line, so reply lines before any command are dropped.
        String command = null;
        for (String line : radioLogs.split("\r?\n")) {
            if (StringUtils.startsWithIgnoreCase(line.trim(), AT_COMMAND_PREFIX)) {
                command = line.trim();
                // A repeated command resets its reply to empty but keeps the map position of its
                // first occurrence.
                commandLog.put(command, "");
            } else if (command != null && !line.trim().isEmpty()) {
                String reply = commandLog.get(command);
                commandLog.put(command, reply.isEmpty() ? line.trim() : reply + "\n" + line.trim());
            }
        }
        return commandLog;
    }

    /**
     * Keeps on the door record the expiry date that a certificate query's OK reply gives on its
     * first line, for the certificate the query names; an ERROR reply (no certificate) removes it.
     */
    public void updateCertificateExpiryDate(String command, String commandResponse, String accessPointId) {
        Door door = doorEventInterface.getAccessPoint(accessPointId);
        // There is no door record with this id, so there is nothing to update.
        if (door == null) {
            return;
        }
        // The alias is the text after the first '='. With no '=', indexOf returns -1, so the whole
        // trimmed command becomes the alias.
        String alias = command.substring(command.indexOf('=') + 1).trim();
        // Only the first line of the response is taken as the expiry date.
        String expiryDate = commandResponse.split("\n")[0].trim();
        // The date is kept when OK appears anywhere in the response, ignoring case, and the first
        // line is not OK itself. Response lines X and OK store X. A reply that is just OK, or one
        // with no OK anywhere, removes the alias.
        if (StringUtils.containsIgnoreCase(commandResponse, "OK") && !"OK".equalsIgnoreCase(expiryDate)) {
            door.getCertificateExpiryDates().put(alias, expiryDate);
        } else {
            door.getCertificateExpiryDates().remove(alias);
        }
    }

    /**
     * Keeps the lock's firmware tamper flag on its door record.
     */
    public void setDoorTamperedStatus(boolean tampered) {
        Door door = doorEventInterface.getAccessPoint(middlewareDoorId);
        if (door != null) {
            // Stored as the string true or false.
            door.setAttribute(AccessPointAttribute.FIRMWARE_TAMPERED, String.valueOf(tampered));
        }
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
        // Allows at least one attempt even when the property is 0 or negative. With 3, the command
        // is sent at most three times in all, and the total wait lasts up to three timeouts.
        long attempts = Math.max(1, sargentDoorAgentProperties.getIpr3LostPacketWorkaroundMaxSendAttempts());
        try {
            for (int attempt = 1;; attempt++) {
                if (observer.waitForCommand(timeout)) {
                    return true;
                }
                // Gives up after the last attempt. It also gives up at once when there is nothing
                // to resend because both the argument and lastSentCommands are null.
                if (attempt >= attempts || commands == null) {
                    return false;
                }
                LOGGER.warn("No reply from door {} to {}, sending again ({} of {})", middlewareDoorId, commands,
                        attempt + 1, attempts);
                // The finished wait ended observing, so the observer is started again before the
                // resend in order to catch its reply.
                observer.startObserving();
                // Resends directly through the moderator, leaving lastSentCommands as it was.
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
        // Observable notifies only after setChanged, and notifyObservers clears the flag again, so
        // every reply is delivered. Observers run on the calling thread, which is the session's
        // I/O thread when R3IoHandler is the caller.
        setChanged();
        notifyObservers(reply);
    }

    @Override
    public String toString() {
        return "SargentDoorAgent[" + middlewareDoorId + ", session " + sessionId + "]";
    }
}
