package com.assaabloy.shared.dsr.sargent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.assaabloy.shared.dsr.exception.DoorTimeoutCommunicationException;
import com.assaabloy.shared.dsr.sargent.asn.command.AsnCommand;
import com.assaabloy.shared.dsr.sargent.asn.command.HIDCommandType;
import com.assaabloy.shared.dsr.sargent.hid.HIDReaderPresentationFrameBuilder;
import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandSetConfig;
import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.ConfigItem;
import com.assaabloy.shared.dsr.sargent.standin.LockStandIn;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;
import com.assaabloy.shared.dsr.util.DsrProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Locks (the stand-in) calling in to the started service on loopback addresses.
 */
class LockSessionTest {

    private static final String SERIAL = "IT901S1234SH2AAA";

    private final List<LockStandIn> locks = new ArrayList<>();

    private SargentLockServer server;

    @BeforeEach
    void setUp() {
        System.setProperty("ipR3.server.port", "0");
        System.setProperty("ipR3.response.timeout.normal", "400");
        System.setProperty("ipR3.handshake.retries", "1");
    }

    @AfterEach
    void tearDown() {
        System.clearProperty("ipR3.max.sessions");
        server.stop();
    }

    private void startServer() throws Exception {
        server = new SargentLockServer(new DsrProperties());
        server.start();
    }

    private LockStandIn lock(String localAddress, String serial, String... settings) {
        Properties properties = new Properties();
        properties.setProperty("server.host", "127.0.0.1");
        properties.setProperty("server.port", String.valueOf(server.getLocalAddress().getPort()));
        properties.setProperty("local.address", localAddress);
        properties.setProperty("serial.number", serial);
        for (int i = 0; i < settings.length; i += 2) {
            properties.setProperty(settings[i], settings[i + 1]);
        }
        LockStandIn lock = new LockStandIn(properties);
        lock.connect();
        locks.add(lock);
        return lock;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<CmdCommand> commands(LockStandIn lock) {
        return lock.getReceived().stream().map(Command::getCommand).collect(Collectors.toList());
    }

    @Test
    void callInRegistersTheLockHandshakesAndUnregistersOnClose() throws Exception {
        startServer();
        LockStandIn lock = lock("127.0.0.2", SERIAL);
        await(() -> commands(lock).contains(CmdCommand.CMD_HANDSHAKE));
        SargentDoorAgent agent = server.getRepository().getDoorAgentByDsrId(SERIAL);
        assertEquals(agent, server.getRepository().getDoorAgentBySessionId(agent.getSessionId()));
        assertEquals(SERIAL, server.getModerator().bySessionId(agent.getSessionId()).getAttribute("access.point.id"));
        assertNotNull(server.getDoorStore().getAccessPoint(SERIAL));
        agent.sendHandshake();
        assertFalse(server.getModerator().bySessionId(agent.getSessionId()).containsAttribute("r3.session.countable"));

        server.getModerator().bySessionId(agent.getSessionId()).closeNow();
        assertTrue(lock.awaitClosed(5000));
        await(() -> server.getRepository().getAccessPointIds().isEmpty()
                && server.getRepository().getClientIds().isEmpty());
    }

    @Test
    void aSilentLockIsGivenUpAfterTheHandshakeRetries() throws Exception {
        startServer();
        LockStandIn lock = lock("127.0.0.2", SERIAL, "handshake.answer", "false");
        await(() -> server.getRepository().getDoorAgentByDsrId(SERIAL) != null);
        SargentDoorAgent agent = server.getRepository().getDoorAgentByDsrId(SERIAL);
        assertThrows(DoorTimeoutCommunicationException.class, agent::sendHandshake);
        // the call-in's handshake and this one, each sent once and retried once
        await(() -> commands(lock).size() == 4);
        assertEquals(Collections.nCopies(4, CmdCommand.CMD_HANDSHAKE), commands(lock));
    }

    @Test
    void aLockOverCapacityIsCalledBackLaterAndLetGo() throws Exception {
        System.setProperty("ipR3.max.sessions", "1");
        startServer();
        LockStandIn first = lock("127.0.0.2", SERIAL);
        await(() -> server.getRepository().getDoorAgentByDsrId(SERIAL) != null);

        LockStandIn second = lock("127.0.0.3", "IT901S1235SH2AAA");
        assertTrue(second.awaitClosed(5000));
        assertEquals(List.of(CmdCommand.CMD_HANDSHAKE, CmdCommand.CMD_SETCONFIG, CmdCommand.CMD_KILLSESSION),
                commands(second));
        CommandSetConfig callBack = (CommandSetConfig) second.getReceived().get(1);
        assertEquals(ConfigItem.CONFIGITEM_CALLBACKLATER.ordinal(), Byte.toUnsignedInt(callBack.getData()[1]));
        assertEquals(3, callBack.getData()[2]);

        LockStandIn sameHost = lock("127.0.0.2", "IT901S1236SH2AAA");
        assertTrue(sameHost.awaitClosed(5000));
        assertTrue(sameHost.getReceived().isEmpty());
        assertFalse(first.awaitClosed(100));
    }

    @Test
    void unsolicitedRecordsAreLoggedAsLogEntries() throws Exception {
        List<String> logged = Collections.synchronizedList(new ArrayList<>());
        AbstractAppender appender = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                logged.add(event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        context.getConfiguration().getRootLogger().addAppender(appender, null, null);
        context.updateLoggers();
        try {
            startServer();
            lock("127.0.0.2", SERIAL,
                    "unsolicited.1", "UPSTREAMCOMMAND_RMTEVENTLOGRECORDV2 UPSTREAMFIELD_EVENTLOG_RECORD:0100 "
                            + "UPSTREAMFIELD_EVENTLOG_DATETIME:180C0F0A1E00 UPSTREAMFIELD_EVENTLOG_USERNO:0200 UPSTREAMFIELD_EVENTLOG_EVENT:01",
                    "unsolicited.2", "UPSTREAMCOMMAND_RMTALARMRECORDV2 UPSTREAMFIELD_ALARMLOG_RECORD:0200 "
                            + "UPSTREAMFIELD_ALARMLOG_DATETIME:180C0F0A1E00 UPSTREAMFIELD_ALARMLOG_USERNO:0200 UPSTREAMFIELD_ALARMLOG_ALARMID:04",
                    "unsolicited.3", "UPSTREAMCOMMAND_RMTDECLINEDRECORDV2 UPSTREAMFIELD_DECLINEDLOG_RECORD:0300 "
                            + "UPSTREAMFIELD_DECLINEDLOG_DATETIME:180C0F0A1E00 UPSTREAMFIELD_DECLINEDLOG_USERNO:0200 "
                            + "UPSTREAMFIELD_DECLINEDLOG_CREDENTIAL1_TYPE:01 UPSTREAMFIELD_DECLINEDLOG_CREDENTIAL1_BITS:10 "
                            + "UPSTREAMFIELD_DECLINEDLOG_CREDENTIAL1_CREDENTIAL:1234",
                    "unsolicited.4", "UPSTREAMCOMMAND_RMTAUTHREQUEST UPSTREAMFIELD_NAR:05 UPSTREAMFIELD_PIN:31323334",
                    "unsolicited.5", "UPSTREAMCOMMAND_EVENTLOGWARNING UPSTREAMFIELD_EVENTLOGRECORDCOUNT:09");
            await(() -> logged.stream().filter(line -> line.contains("log entry")).count() == 4);
            String entries = String.join("\n", logged);
            assertTrue(entries.contains("REMOTE_AUTHORIZATION_REQUEST"), entries);
            assertTrue(entries.contains("ACCESS_DENIED"), entries);
            assertTrue(entries.contains("proprietaryCode=ALARMID_DOORFORCED"), entries);
            assertTrue(entries.contains("proprietaryCode=EVENT_ACCESSGRANTED"), entries);
            assertFalse(entries.contains("EVENTLOGRECORDCOUNT"), entries);
        } finally {
            context.getConfiguration().getRootLogger().removeAppender("capture");
            context.updateLoggers();
        }
    }

    @Test
    void hidReaderRepliesComeBackThroughTheAsnObservers() throws Exception {
        startServer();
        HIDCommandRequest request = new HIDCommandRequest(new byte[] { 0x01 });
        request.addTlv((byte) 0x80, (byte) 0x05);
        byte[] frame = new HIDReaderPresentationFrameBuilder().buildFrame(request);
        lock("127.0.0.2", SERIAL, "hid.reply", HexStringUtils.toHex(frame));
        lock("127.0.0.4", "IT901S1235SH2AAA", "hid.reply", HexStringUtils.toHex(frame), "hid.reply.pieces", "3");
        await(() -> server.getRepository().getAccessPointIds().size() == 2);
        AsnCommand command = new AsnCommand(frame, new HIDCommandType((byte) 0x01));

        SargentDoorAgent whole = server.getRepository().getDoorAgentByDsrId(SERIAL);
        ResponseHIDCommandObserver<HIDCommandResponse> decoded = new ResponseHIDCommandObserver<>(whole, command);
        decoded.startObserving();
        server.getModerator().sendAsnSessionData(List.of(command), whole.getSessionId());
        assertTrue(decoded.waitForCommand(3000));
        assertEquals("05", HexStringUtils.toHex(decoded.getValue().getResponsePrimitiveTlvList().get(0).getValue()));

        SargentDoorAgent pieces = server.getRepository().getDoorAgentByDsrId("IT901S1235SH2AAA");
        ResponseByteDataObserver<byte[]> bytes = new ResponseByteDataObserver<>(pieces, command);
        bytes.startObserving();
        server.getModerator().sendAsnSessionData(List.of(command), pieces.getSessionId());
        assertTrue(bytes.waitForCommand(3000));
        assertEquals(HexStringUtils.toHex(frame), HexStringUtils.toHex(bytes.getValue()));
    }
}
