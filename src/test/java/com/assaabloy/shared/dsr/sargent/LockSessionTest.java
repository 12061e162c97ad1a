/*
 * Starts a SargentLockServer on a free port and connects LockStandIn locks, each from its own
 * loopback address, built from a sample properties file plus per-test settings. Each test checks
 * what a call-in leaves in the server's repository, session moderator and door store. Settings go
 * in as system properties before startServer, and DsrProperties reads them ahead of
 * dsr.properties. Every test must call startServer, because tearDown stops the server
 * unconditionally.
 */
package com.assaabloy.shared.dsr.sargent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.assaabloy.shared.dsr.exception.DoorTimeoutCommunicationException;
import com.assaabloy.shared.dsr.exception.R3CommandsException;
import com.assaabloy.shared.dsr.model.internal.AccessPointAttribute;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.FirmwareUpgradeStatus;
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

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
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

    /**
     * Created per test by startServer and stopped in tearDown.
     */
    private SargentLockServer server;

    @BeforeEach
    void setUp() {
        // Port 0 lets the operating system pick a free port; lock() reads the real one from
        // getLocalAddress.
        System.setProperty("ipR3.server.port", "0");
        System.setProperty("ipR3.response.timeout.normal", "400");
        // One retry: the silent-lock test expects each handshake to be sent twice.
        System.setProperty("ipR3.handshake.retries", "1");
    }

    @AfterEach
    void tearDown() {
        // Only the capacity test sets this, and setUp never resets it, so it is cleared here to
        // keep it from limiting later tests.
        System.clearProperty("ipR3.max.sessions");
        server.stop();
    }

    private void startServer() throws Exception {
        server = new SargentLockServer(new DsrProperties());
        server.start();
    }

    /**
     * A lock with the sample settings (a battery-powered CX lock with a Gainspan radio), changed
     * by the given key and value pairs; a null value removes the key.
     */
    private LockStandIn lock(String localAddress, String serial, String... settings) throws IOException {
        Properties properties = new Properties();
        // A relative path resolved against the working directory, so the tests must run from the
        // project root.
        try (Reader sample = Files.newBufferedReader(Paths.get("stubs/lock-standin.properties"))) {
            properties.load(sample);
        }
        // Points the lock at the port the server actually bound.
        properties.setProperty("server.port", String.valueOf(server.getLocalAddress().getPort()));
        properties.setProperty("local.address", localAddress);
        properties.setProperty("serial.number", serial);
        // Settings come in key and value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the missing value.
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1] == null) {
                properties.remove(settings[i]);
            } else {
                properties.setProperty(settings[i], settings[i + 1]);
            }
        }
        LockStandIn lock = new LockStandIn(properties);
        lock.connect();
        locks.add(lock);
        return lock;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 checks 50 ms apart, about five seconds. The final assertTrue turns a condition
        // that was never met into a failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * @return the attribute once the lock's read has put it on its door record
     */
    private String attribute(String serial, AccessPointAttribute attribute) throws InterruptedException {
        // The door record may not exist yet, so it is checked before its attribute; the attribute
        // appears once the call-in's read stores it.
        await(() -> server.getDoorStore().getAccessPoint(serial) != null
                && server.getDoorStore().getAccessPoint(serial).getAttribute(attribute) != null);
        return server.getDoorStore().getAccessPoint(serial).getAttribute(attribute);
    }

    private static List<CmdCommand> commands(LockStandIn lock) {
        // The codes of the commands the lock has received, in arrival order.
        return lock.getReceived().stream().map(Command::getCommand).collect(Collectors.toList());
    }

    @Test
    void callInRegistersTheLockHandshakesAndUnregistersOnClose() throws Exception {
        startServer();
        LockStandIn lock = lock("127.0.0.2", SERIAL);
        // The server sends a handshake on its own once the lock calls in.
        await(() -> commands(lock).contains(CmdCommand.CMD_HANDSHAKE));
        SargentDoorAgent agent = server.getRepository().getDoorAgentByDsrId(SERIAL);
        // The agent is registered under both its DSR id and its session id.
        assertEquals(agent, server.getRepository().getDoorAgentBySessionId(agent.getSessionId()));
        assertEquals(SERIAL, server.getModerator().bySessionId(agent.getSessionId()).getAttribute("access.point.id"));
        assertNotNull(server.getDoorStore().getAccessPoint(SERIAL));
        // A handshake sent explicitly must leave the session without the r3.session.countable
        // attribute.
        agent.sendHandshake();
        assertFalse(server.getModerator().bySessionId(agent.getSessionId()).containsAttribute("r3.session.countable"));

        // A close from the server side must close the lock's connection within five seconds and
        // then empty both repository indexes. The await covers unregistering that completes after
        // the close is seen.
        server.getModerator().bySessionId(agent.getSessionId()).closeNow();
        assertTrue(lock.awaitClosed(5000));
        await(() -> server.getRepository().getAccessPointIds().isEmpty()
                && server.getRepository().getClientIds().isEmpty());
    }

    @Test
    void aSilentLockIsGivenUpAfterTheHandshakeRetries() throws Exception {
        startServer();
        // This lock never answers handshakes.
        LockStandIn lock = lock("127.0.0.2", SERIAL, "handshake.answer", "false");
        await(() -> server.getRepository().getDoorAgentByDsrId(SERIAL) != null);
        SargentDoorAgent agent = server.getRepository().getDoorAgentByDsrId(SERIAL);
        assertThrows(DoorTimeoutCommunicationException.class, agent::sendHandshake);
        // the call-in's handshake and this one, each sent once and retried once
        await(() -> commands(lock).size() == 4);
        // Exactly four handshakes, and no other command has reached the lock.
        assertEquals(Collections.nCopies(4, CmdCommand.CMD_HANDSHAKE), commands(lock));
    }

    @Test
    void aLockOverCapacityIsCalledBackLaterAndLetGo() throws Exception {
        // Set before startServer, so the server allows one session.
        System.setProperty("ipR3.max.sessions", "1");
        startServer();
        LockStandIn first = lock("127.0.0.2", SERIAL);
        await(() -> server.getRepository().getDoorAgentByDsrId(SERIAL) != null);

        // A lock on another host, with the sample's first unsolicited record removed.
        LockStandIn second = lock("127.0.0.3", "IT901S1235SH2AAA", "unsolicited.1", null);
        assertTrue(second.awaitClosed(5000));
        // The over-capacity lock gets a handshake, one SETCONFIG and a session kill, in that
        // order.
        assertEquals(List.of(CmdCommand.CMD_HANDSHAKE, CmdCommand.CMD_SETCONFIG, CmdCommand.CMD_KILLSESSION),
                commands(second));
        CommandSetConfig callBack = (CommandSetConfig) second.getReceived().get(1);
        // Byte 1 of the SETCONFIG data names the config item and is compared unsigned with
        // CALLBACKLATER's ordinal; the test expects 3 in byte 2.
        assertEquals(ConfigItem.CONFIGITEM_CALLBACKLATER.ordinal(), Byte.toUnsignedInt(callBack.getData()[1]));
        assertEquals(3, callBack.getData()[2]);

        // A lock on the first lock's host is closed without receiving any command, unlike the lock
        // on another host.
        LockStandIn sameHost = lock("127.0.0.2", "IT901S1236SH2AAA");
        assertTrue(sameHost.awaitClosed(5000));
        assertTrue(sameHost.getReceived().isEmpty());
        // awaitClosed returns false after 100 ms, because the first lock keeps its session
        // throughout.
        assertFalse(first.awaitClosed(100));
    }

    @Test
    void unsolicitedRecordsAreLoggedAsLogEntries() throws Exception {
        // A thread-safe list, since the appender is called from server threads while the test
        // reads it.
        List<String> logged = new CopyOnWriteArrayList<>();
        // No filter or layout; the appender keeps each event's formatted message.
        AbstractAppender appender = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                logged.add(event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        // Added to the root logger's configuration; updateLoggers applies the change to loggers
        // already created.
        context.getConfiguration().getRootLogger().addAppender(appender, null, null);
        context.updateLoggers();
        try {
            startServer();
            // Five unsolicited records: an event log record, an alarm record, a declined record, a
            // remote authorization request and an event log warning.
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
            // The test expects four "log entry" lines from the five records, and the warning's
            // record count nowhere in the log.
            await(() -> logged.stream().filter(line -> line.contains("log entry")).count() == 4);
            String entries = String.join("\n", logged);
            // Names the test expects among the logged lines; alarm and event codes appear as
            // proprietaryCode values.
            assertTrue(entries.contains("REMOTE_AUTHORIZATION_REQUEST"), entries);
            assertTrue(entries.contains("ACCESS_DENIED"), entries);
            assertTrue(entries.contains("proprietaryCode=ALARMID_DOORFORCED"), entries);
            assertTrue(entries.contains("proprietaryCode=EVENT_ACCESSGRANTED"), entries);
            assertFalse(entries.contains("EVENTLOGRECORDCOUNT"), entries);
        } finally {
            // Removed by name in finally, so the appender never outlives this test even when an
            // assertion fails.
            context.getConfiguration().getRootLogger().removeAppender("capture");
            context.updateLoggers();
        }
    }

    @Test
    void hidReaderRepliesComeBackThroughTheAsnObservers() throws Exception {
        startServer();
        HIDCommandRequest request = new HIDCommandRequest(new byte[] { 0x01 });
        // A request with one TLV under OID 0x01. Its frame is both what the server sends and what
        // each lock replies with.
        request.addTlv((byte) 0x80, (byte) 0x05);
        byte[] frame = new HIDReaderPresentationFrameBuilder().buildFrame(request);
        lock("127.0.0.2", SERIAL, "hid.reply", HexStringUtils.toHex(frame));
        // The second lock sends the same reply split into three pieces.
        lock("127.0.0.4", "IT901S1235SH2AAA", "hid.reply", HexStringUtils.toHex(frame), "hid.reply.pieces", "3");
        // Waiting for SCHEDULER_TYPE on both locks lets each call-in read finish before the HID
        // command is sent.
        attribute(SERIAL, AccessPointAttribute.SCHEDULER_TYPE);
        attribute("IT901S1235SH2AAA", AccessPointAttribute.SCHEDULER_TYPE);
        AsnCommand command = new AsnCommand(frame, new HIDCommandType((byte) 0x01));

        SargentDoorAgent whole = server.getRepository().getDoorAgentByDsrId(SERIAL);
        ResponseHIDCommandObserver<HIDCommandResponse> decoded = new ResponseHIDCommandObserver<>(whole, command);
        // The observer starts before the command is sent, so a fast reply cannot arrive
        // unobserved.
        decoded.startObserving();
        server.getModerator().sendAsnSessionData(List.of(command), whole.getSessionId());
        assertTrue(decoded.waitForCommand(3000));
        // The decoded reply's first TLV value is the 0x05 put into the request.
        assertEquals("05", HexStringUtils.toHex(decoded.getValue().getResponsePrimitiveTlvList().get(0).getValue()));

        SargentDoorAgent pieces = server.getRepository().getDoorAgentByDsrId("IT901S1235SH2AAA");
        // Reading raw bytes, this observer must get the whole frame back, although the lock sent
        // it in three pieces.
        ResponseByteDataObserver<byte[]> bytes = new ResponseByteDataObserver<>(pieces, command);
        bytes.startObserving();
        server.getModerator().sendAsnSessionData(List.of(command), pieces.getSessionId());
        assertTrue(bytes.waitForCommand(3000));
        assertEquals(HexStringUtils.toHex(frame), HexStringUtils.toHex(bytes.getValue()));
    }

    @Test
    void aCxLockGivesItsAttributesAndSettlesAFirmwareUpgrade() throws Exception {
        startServer();
        // A door record saved before the call-in, with a description and an upgrade to cx_v2887
        // whose upload succeeded.
        Door known = new Door(SERIAL);
        known.setAttribute(AccessPointAttribute.DESCRIPTION, "Main entrance");
        known.setAttribute(AccessPointAttribute.FIRMWARE_VERSION_INPROGRESS, "cx_v2887");
        known.setFirmwareUpgradeStatus(FirmwareUpgradeStatus.UPLOAD_SUCCESS);
        server.getDoorStore().saveDoor(known);
        lock("127.0.0.2", SERIAL);
        assertEquals("WPA2-PERSONAL", attribute(SERIAL, AccessPointAttribute.NETWORK_SECURITY_TYPE));
        Door door = server.getDoorStore().getAccessPoint(SERIAL);
        // Every attribute is compared below, so one missing from this map must be null on the
        // door, and any unexpected attribute fails.
        Map<AccessPointAttribute, String> expected = new EnumMap<>(AccessPointAttribute.class);
        expected.put(AccessPointAttribute.SERIAL_NUMBER, SERIAL);
        expected.put(AccessPointAttribute.SERIAL_NUMBER_INTERNAL, SERIAL);
        // The reported version ends with the in-progress cx_v2887, and the test expects
        // UPLOAD_SUCCESS to have become SUCCESS.
        expected.put(AccessPointAttribute.FIRMWARE_VERSION, "3_0p06_cx_v2887");
        expected.put(AccessPointAttribute.FIRMWARE_VERSION_INPROGRESS, "cx_v2887");
        expected.put(AccessPointAttribute.RADIO_FIRMWARE_VERSION, "5.1.0");
        // A CX lock's readings are stored as decimals such as 6.12 and 12.0; the legacy lock test
        // expects 612 and 1200 instead.
        expected.put(AccessPointAttribute.BATTERY_LEVEL, "6.12");
        expected.put(AccessPointAttribute.BATTERY_STATUS, "LOW");
        expected.put(AccessPointAttribute.DC_VOLTAGE, "12.0");
        expected.put(AccessPointAttribute.COIN_CELL_VOLTAGE, "3.0");
        expected.put(AccessPointAttribute.LOCK_STATE, "LOCKED");
        expected.put(AccessPointAttribute.FIRMWARE_TAMPERED, "false");
        expected.put(AccessPointAttribute.DESCRIPTION, "Main entrance");
        expected.put(AccessPointAttribute.DOOR_STATE, "CLOSED");
        // Copied from the door because it depends on the clock; its start is checked separately
        // below.
        expected.put(AccessPointAttribute.EXPECTED_ONLINE_TIME, door.getAttribute(AccessPointAttribute.EXPECTED_ONLINE_TIME));
        expected.put(AccessPointAttribute.SCHEDULER_TYPE, "1");
        expected.put(AccessPointAttribute.NETWORK_RSSI, "-55");
        expected.put(AccessPointAttribute.NETWORK_SSID, "lockwifi");
        expected.put(AccessPointAttribute.NETWORK_SECURITY_TYPE, "WPA2-PERSONAL");
        for (AccessPointAttribute attribute : AccessPointAttribute.values()) {
            assertEquals(expected.get(attribute), door.getAttribute(attribute), attribute.name());
        }
        assertEquals(FirmwareUpgradeStatus.SUCCESS, door.getFirmwareUpgradeStatus());
        assertEquals(Map.of("TLS_CA", "2027-06-30 12:00:00"), door.getCertificateExpiryDates());
        // With the sample settings the hardware options read fails; the credential controller test
        // sets that item and gets true.
        assertThrows(R3CommandsException.class,
                new AccessPointAttributeReader(server.getRepository().getDoorAgentByDsrId(SERIAL))::getHardwareOptionsMfg);
        // With a three-letter month, "dd MMM yyyy HH" gives 14 characters. The stored time must
        // therefore start with the day and hour one hour (3,600,000 ms) from now.
        assertEquals(new SimpleDateFormat("dd MMM yyyy HH").format(new Date(System.currentTimeMillis() + 3600000)),
                door.getAttribute(AccessPointAttribute.EXPECTED_ONLINE_TIME).substring(0, 14));
    }

    @Test
    void aLegacyLockGivesItsManufacturingReadingsAndDpacVersion() throws Exception {
        startServer();
        Door known = new Door(SERIAL);
        // An upgrade to cx_v2900 left in progress.
        known.setAttribute(AccessPointAttribute.FIRMWARE_VERSION_INPROGRESS, "cx_v2900");
        known.setFirmwareUpgradeStatus(FirmwareUpgradeStatus.INPROGRESS);
        server.getDoorStore().saveDoor(known);
        // A lock reporting version 3_0nX8_sx, with no internal serial setting, a DPAC version, and
        // a manufacturing lock state of 0.
        lock("127.0.0.2", SERIAL, "version", "3_0nX8_sx", "internal.serial.number", null, "dpac.version", "4.2.1",
                "mfg.lock.state", "0");
        assertEquals("1", attribute(SERIAL, AccessPointAttribute.SCHEDULER_TYPE));
        Door door = server.getDoorStore().getAccessPoint(SERIAL);
        // Readings stay as raw numbers here, unlike the CX lock's decimals.
        assertEquals("612", door.getAttribute(AccessPointAttribute.BATTERY_LEVEL));
        assertEquals("1200", door.getAttribute(AccessPointAttribute.DC_VOLTAGE));
        assertEquals("UNLOCKED", door.getAttribute(AccessPointAttribute.LOCK_STATE));
        // Even without the internal serial setting, the stored internal serial equals SERIAL.
        assertEquals(SERIAL, door.getAttribute(AccessPointAttribute.SERIAL_NUMBER_INTERNAL));
        // The DPAC version is stored as the radio firmware version.
        assertEquals("4.2.1", door.getAttribute(AccessPointAttribute.RADIO_FIRMWARE_VERSION));
        assertEquals(null, door.getAttribute(AccessPointAttribute.COIN_CELL_VOLTAGE));
        // The reported version does not contain cx_v2900, and the test expects the upgrade to be
        // marked FAILED.
        assertEquals(FirmwareUpgradeStatus.FAILED, door.getFirmwareUpgradeStatus());
    }

    @Test
    void aCredentialControllerLockGivesItsControllerDetails() throws Exception {
        startServer();
        // Sets HARDWARE_OPTIONS_MFG to 0020 and supplies the controller's serial number, hardware
        // version and firmware version.
        lock("127.0.0.2", SERIAL, "config.CONFIGITEM_HARDWARE_OPTIONS_MFG", "0020", "cc.serial.number", "CC1234",
                "cc.hardware.version", "HW2", "cc.firmware.version", "FW3");
        assertEquals("FW3", attribute(SERIAL, AccessPointAttribute.CC_FIRMWARE_VERSION));
        Door door = server.getDoorStore().getAccessPoint(SERIAL);
        assertEquals("CC1234", door.getAttribute(AccessPointAttribute.CC_SERIAL_NUMBER));
        assertEquals("HW2", door.getAttribute(AccessPointAttribute.CC_HARDWARE_VERSION));

        AccessPointAttributeReader reader = new AccessPointAttributeReader(server.getRepository().getDoorAgentByDsrId(SERIAL));
        // With that config item set, the read returns true instead of throwing.
        assertTrue(reader.getHardwareOptionsMfg());
        // The two serials differ only at characters 12 and 13, 40 against SERIAL's 2A, the span
        // HumanInterface reads as the human interface byte.
        assertTrue(reader.islockHumanInterfaceCredentialControllerType("IT624T5842LM82TH", "3_0p04_cx_v1943"));
        assertFalse(reader.islockHumanInterfaceCredentialControllerType(SERIAL, "3_0p04_cx_v1943"));
        // The number after cx_v: 2887.
        assertEquals(2887, AccessPointAttributeReader.getControllerFwVersion("3_0p06_cx_v2887"));
        assertEquals(null, reader.findFirmwareVersionType(null));
    }

    @Test
    void aRedpineLockGivesItsRadioVersionOnceItsInternalSerialIsKnown() throws Exception {
        startServer();
        // Differs from SERIAL only at character 11, J against H.
        String redpine = "IT901S1234SJ2AAA";
        // An internal serial plus two scripted radio exchanges, each a command text and its reply.
        String[] settings = { "internal.serial.number", redpine, "radio.1.send", "at+rsi_fwversion?",
                "radio.1.reply", "OK1610.2.0.0.5", "radio.2.send", "at+rsi_nwparams?", "radio.2.reply", "RSSI:    -045" };
        LockStandIn first = lock("127.0.0.2", redpine, settings);
        assertEquals(redpine, attribute(redpine, AccessPointAttribute.SERIAL_NUMBER_INTERNAL));
        // Ends the first session and waits until the lock sees the close.
        server.getModerator().bySessionId(server.getRepository().getDoorAgentByDsrId(redpine).getSessionId()).closeNow();
        assertTrue(first.awaitClosed(5000));
        Door door = server.getDoorStore().getAccessPoint(redpine);
        // Clears SCHEDULER_TYPE on the object the store returned, so the wait below ends only when
        // the second read sets it again. This step and the checks below rely on the store handing
        // back its own record rather than a copy.
        door.setAttribute(AccessPointAttribute.SCHEDULER_TYPE, null);

        lock("127.0.0.2", redpine, settings);
        attribute(redpine, AccessPointAttribute.SCHEDULER_TYPE);
        // Checked after the second call-in, when the record already holds the internal serial. The
        // version is the tail of OK1610.2.0.0.5, and the RSSI keeps its leading zero.
        assertEquals("2.0.0.5", door.getAttribute(AccessPointAttribute.RADIO_FIRMWARE_VERSION));
        assertEquals("-045", door.getAttribute(AccessPointAttribute.NETWORK_RSSI));
    }

    @Test
    void aLockThatStopsAnsweringEndsTheReadAfterTheResends() throws Exception {
        startServer();
        // This lock never answers queries.
        LockStandIn lock = lock("127.0.0.2", SERIAL, "query.answer", "false");
        await(() -> commands(lock).contains(CmdCommand.CMD_QUERYVERSION));
        SargentDoorAgent agent = server.getRepository().getDoorAgentByDsrId(SERIAL);
        // the call-in's own read gives up first
        await(() -> commands(lock).size() == 5 && agent.countObservers() == 0);
        // A second read, asking only for the serial number, also times out.
        assertThrows(DoorTimeoutCommunicationException.class, () -> new AccessPointAttributeReader(agent)
                .readAccessPointAttributes(new ArrayList<>(List.of(AccessPointAttribute.SERIAL_NUMBER))));
        List<CmdCommand> queries = List.of(CmdCommand.CMD_QUERYSERIALNUMBER, CmdCommand.CMD_QUERYSERIALNUMBER,
                CmdCommand.CMD_QUERYVERSION, CmdCommand.CMD_QUERYVERSION);
        // Each read sends the serial number query and then the version query, each resent once.
        // The second read sends the version query too, although only the serial number was asked
        // for.
        assertEquals(queries, commands(lock).subList(1, 5));
        assertEquals(queries, commands(lock).subList(5, 9));
        assertEquals(null, server.getDoorStore().getAccessPoint(SERIAL).getAttribute(AccessPointAttribute.FIRMWARE_VERSION));
    }

    @Test
    void theNextOnlineTimeFollowsEachSchedulerKind() throws Exception {
        startServer();
        // Four locks on four addresses, with scheduler types 03, 02, 05 and 04.
        String[] serials = { "IT901S1234SH2AAA", "IT901S1235SH2AAA", "IT901S1236SH2AAA", "IT901S1237SH2AAA" };
        lock("127.0.0.2", serials[0], "config.CONFIGITEM_SCHEDULER_TYPE", "03", "config.CONFIGITEM_SCHEDULER_DOW", "7F",
                "config.CONFIGITEM_SCHEDULER_HM1", "3B17", "config.CONFIGITEM_SCHEDULER_HM2", "0000",
                "config.CONFIGITEM_SCHEDULER_HM3", "0000", "config.CONFIGITEM_SCHEDULER_HM4", "0000");
        lock("127.0.0.3", serials[1], "config.CONFIGITEM_SCHEDULER_TYPE", "02", "config.CONFIGITEM_SCHEDULER_DOM", "FFFFFF7F",
                "config.CONFIGITEM_SCHEDULER_HM1", "3B17", "config.CONFIGITEM_SCHEDULER_HM2", "0000",
                "config.CONFIGITEM_SCHEDULER_HM3", "0000", "config.CONFIGITEM_SCHEDULER_HM4", "0000");
        lock("127.0.0.4", serials[2], "config.CONFIGITEM_SCHEDULER_TYPE", "05", "config.CONFIGITEM_SCHEDULER_DOW", "7F",
                "config.CONFIGITEM_SCHEDULER_HOD", "00".repeat(35) + "80");
        lock("127.0.0.5", serials[3], "config.CONFIGITEM_SCHEDULER_TYPE", "04");
        // Today at 23:59, or tomorrow if that time has passed; seconds are left as they are, since
        // only minutes are formatted.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 23);
        next.set(Calendar.MINUTE, 59);
        if (!next.after(Calendar.getInstance())) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm");
        // Types 03 and 02 are both expected at that minute.
        assertEquals(format.format(next.getTime()), attribute(serials[0], AccessPointAttribute.EXPECTED_ONLINE_TIME));
        assertEquals(format.format(next.getTime()), attribute(serials[1], AccessPointAttribute.EXPECTED_ONLINE_TIME));
        // The type 05 lock is expected four minutes earlier on the same day.
        next.set(Calendar.MINUTE, 55);
        assertEquals(format.format(next.getTime()), attribute(serials[2], AccessPointAttribute.EXPECTED_ONLINE_TIME));
        // Type 04 gives an empty string, which attribute() accepts because it waits only for a
        // non-null value.
        assertEquals("", attribute(serials[3], AccessPointAttribute.EXPECTED_ONLINE_TIME));
    }
}
