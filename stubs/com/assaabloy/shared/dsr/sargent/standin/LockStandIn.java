/*
 * Stand-in for a door lock, a device that is not rebuilt here: a plain program that calls in to
 * the service over the lock protocol, sends the unsolicited records its settings list and answers
 * each command from the state its settings give. It uses the project's own command and codec
 * classes.
 */
package com.assaabloy.shared.dsr.sargent.standin;

import com.assaabloy.shared.dsr.sargent.asn.command.AsnCommand;
import com.assaabloy.shared.dsr.sargent.r3.Packet;
import com.assaabloy.shared.dsr.sargent.r3.codec.R3CodecFactory;
import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandCredentialCtrlConfig;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandGetConfig;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandMfgCommand;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandNetcommSendExpect;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandQuerySerialNumber;
import com.assaabloy.shared.dsr.sargent.r3.command.netcomm.sendexpect.SendExpectConfigurationRecord;
import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.ConfigItem;
import com.assaabloy.shared.dsr.sargent.r3.generated.CredentialCtrlConfigItem;
import com.assaabloy.shared.dsr.sargent.r3.generated.ResponseType;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamField;
import com.assaabloy.shared.dsr.sargent.r3.mfg.ManufacturingCommand;
import com.assaabloy.shared.dsr.sargent.r3.mfg.ManufacturingCommandGetRawADCData;
import com.assaabloy.shared.dsr.sargent.r3.mfg.ManufacturingCommandRetrieveLockState;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.MfgLockStateDataField;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.MfgRawVoltageDataField;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommandTypeError;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommandTypeHasdata;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommandTypeOk;
import com.assaabloy.shared.dsr.sargent.r3.response.UpstreamDataField;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * A lock that calls in. Settings: {@code server.host}, {@code server.port}, {@code local.address}
 * (the address it connects from), {@code serial.number}, {@code handshake.answer} (false: the
 * lock stays silent), {@code unsolicited.1}, {@code unsolicited.2}, ... (records sent after the
 * first handshake, each as an upstream command followed by {@code FIELD:hex} pairs),
 * {@code hid.reply} (hex of the HID reader's answer to any HID frame), {@code hid.reply.pieces}
 * (how many writes the answer is split into), {@code query.answer} (false: only handshakes are
 * answered), {@code version}, {@code internal.serial.number} (absent: the extended serial number
 * query is refused with BADPARAMETERLEN, as a legacy lock does), {@code config.CONFIGITEM_...}
 * (hex of the item's value, low byte first), {@code mfg.lock.state}, {@code mfg.battery.voltage},
 * {@code mfg.aux.voltage}, {@code cc.serial.number}, {@code cc.hardware.version},
 * {@code cc.firmware.version}, {@code dpac.version}, and {@code radio.1.send} with
 * {@code radio.1.reply}, ... (the radio's reply to each AT command a send-expect script sends).
 */
public class LockStandIn extends IoHandlerAdapter {

    private static final Logger LOGGER = LogManager.getLogger(LockStandIn.class);

    private static final long PIECE_DELAY_MILLIS = 100;

    private final Properties settings;

    private final NioSocketConnector connector = new NioSocketConnector();

    private final CountDownLatch closed = new CountDownLatch(1);

    private final List<Command> received = Collections.synchronizedList(new ArrayList<>());

    private boolean recordsSent;

    /**
     * Log bytes a field carries, so the field with its two records stays under 255 bytes.
     */
    private static final int LOG_CHUNK = 200;

    private final List<SendExpectConfigurationRecord> script = new ArrayList<>();

    private byte[] radioLog = new byte[0];

    public LockStandIn(Properties settings) {
        this.settings = settings;
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new R3CodecFactory()));
        connector.setHandler(this);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        LockStandIn lock = new LockStandIn(settings);
        lock.connect();
        lock.awaitClosed(0);
    }

    public void connect() {
        InetSocketAddress server = new InetSocketAddress(settings.getProperty("server.host"),
                Integer.parseInt(settings.getProperty("server.port")));
        String localAddress = settings.getProperty("local.address");
        ConnectFuture future = localAddress == null ? connector.connect(server)
                : connector.connect(server, new InetSocketAddress(localAddress, 0));
        future.awaitUninterruptibly();
        future.getSession();
    }

    /**
     * @param timeoutMillis 0 to wait until the service closes the session
     * @return whether the session was closed
     */
    public boolean awaitClosed(long timeoutMillis) throws InterruptedException {
        try {
            if (timeoutMillis == 0) {
                closed.await();
                return true;
            }
            return closed.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } finally {
            if (closed.getCount() == 0) {
                connector.dispose();
            }
        }
    }

    /**
     * @return the commands received so far
     */
    public List<Command> getReceived() {
        return new ArrayList<>(received);
    }

    @Override
    public void sessionOpened(IoSession session) {
        UpstreamDataField serial = new UpstreamDataField(UpstreamField.UPSTREAMFIELD_SERIALNUMBER,
                settings.getProperty("serial.number").getBytes(StandardCharsets.ISO_8859_1));
        session.write(new ResponseCommandTypeHasdata(CmdCommand.CMD_QUERYSERIALNUMBER, Command.NO_SEQUENCE_NUMBER,
                UpstreamCommand.UPSTREAMCOMMAND_QUERYSERIALNUMBER, Collections.singletonList(serial)));
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws InterruptedException {
        if (message instanceof Packet) {
            for (Command command : ((Packet) message).getCommands()) {
                received.add(command);
                answer(session, command);
            }
        } else if (message instanceof AsnCommand && settings.getProperty("hid.reply") != null) {
            answerHid(session);
        }
    }

    private void answer(IoSession session, Command command) {
        if (command.getCommand() != CmdCommand.CMD_HANDSHAKE
                && !Boolean.parseBoolean(settings.getProperty("query.answer", "true"))) {
            return;
        }
        switch (command.getCommand()) {
            case CMD_HANDSHAKE:
                if (Boolean.parseBoolean(settings.getProperty("handshake.answer", "true"))) {
                    session.write(ok(command));
                    sendRecords(session);
                }
                break;
            case CMD_SETCONFIG:
                session.write(ok(command));
                break;
            case CMD_KILLSESSION:
                session.write(ok(command));
                session.closeOnFlush();
                break;
            case CMD_QUERYVERSION:
                session.write(text(command, UpstreamCommand.UPSTREAMCOMMAND_QUERYVERSION, UpstreamField.UPSTREAMFIELD_VERSION,
                        settings.getProperty("version")));
                break;
            case CMD_LEGACYQUERYDPACVERSION:
                session.write(text(command, UpstreamCommand.UPSTREAMCOMMAND_QUERYVERSION, UpstreamField.UPSTREAMFIELD_VERSION,
                        settings.getProperty("dpac.version")));
                break;
            case CMD_QUERYSERIALNUMBER:
                String serial = settings.getProperty(((CommandQuerySerialNumber) command).isExtended()
                        ? "internal.serial.number" : "serial.number");
                session.write(serial == null ? new ResponseCommandTypeError(command.getCommand(), command.getSequenceNumber(),
                        ResponseType.RESPONSETYPE_BADPARAMETERLEN)
                        : text(command, UpstreamCommand.UPSTREAMCOMMAND_QUERYSERIALNUMBER, UpstreamField.UPSTREAMFIELD_SERIALNUMBER, serial));
                break;
            case CMD_GETCONFIG:
                List<UpstreamDataField> values = new ArrayList<>();
                for (ConfigItem item : ((CommandGetConfig) command).getConfigItems()) {
                    String hex = settings.getProperty("config." + item.name());
                    if (hex != null) {
                        byte[] value = HexStringUtils.toByteArray(hex);
                        byte[] field = new byte[value.length + 2];
                        field[0] = (byte) field.length;
                        field[1] = (byte) item.ordinal();
                        System.arraycopy(value, 0, field, 2, value.length);
                        values.add(new UpstreamDataField(UpstreamField.UPSTREAMFIELD_CONFIGPARAMETER, field));
                    }
                }
                session.write(data(command, UpstreamCommand.UPSTREAMCOMMAND_QUERYCONFIG, values));
                break;
            case CMD_MFGCOMMAND:
                ManufacturingCommand mfg = ((CommandMfgCommand) command).getManufacturingCommand();
                Command reply = new CommandMfgCommand(mfg instanceof ManufacturingCommandRetrieveLockState
                        ? new ManufacturingCommandRetrieveLockState(
                                new MfgLockStateDataField(Integer.parseInt(settings.getProperty("mfg.lock.state"))))
                        : new ManufacturingCommandGetRawADCData(new MfgRawVoltageDataField(
                                Integer.parseInt(settings.getProperty("mfg.battery.voltage")),
                                Integer.parseInt(settings.getProperty("mfg.aux.voltage")))));
                reply.setSequenceNumber(command.getSequenceNumber());
                session.write(reply);
                break;
            case CMD_CREDENTIALCTRLCONFIG:
                answerCredentialController(session, command);
                break;
            case CMD_NETCOMMSENDEXPECT:
                answerSendExpect(session, (CommandNetcommSendExpect) command);
                break;
            default:
                LOGGER.warn("Lock stand-in has no answer to {}", command);
                break;
        }
    }

    private void answerCredentialController(IoSession session, Command command) {
        CredentialCtrlConfigItem item = ((CommandCredentialCtrlConfig) command).getCredentialCtrlConfigParameterValues()
                .get(0).getCredentialCtrlConfigItem();
        switch (item) {
            case CREDENTIALCTRLCONFIGITEM_GETSERIALNUMBER:
                session.write(text(command, UpstreamCommand.UPSTREAMCOMMAND_CREDENTIALCTRLCONFIG,
                        UpstreamField.UPSTREAMFIELD_CREDENTIALCTRL_SERIALNUMBER, settings.getProperty("cc.serial.number")));
                break;
            case CREDENTIALCTRLCONFIGITEM_GETHARDWAREVERSION:
                session.write(text(command, UpstreamCommand.UPSTREAMCOMMAND_CREDENTIALCTRLCONFIG,
                        UpstreamField.UPSTREAMFIELD_CREDENTIALCTRL_HARDWAREVERSION, settings.getProperty("cc.hardware.version")));
                break;
            case CREDENTIALCTRLCONFIGITEM_GETFIRMWAREVERSION:
                session.write(text(command, UpstreamCommand.UPSTREAMCOMMAND_CREDENTIALCTRLCONFIG,
                        UpstreamField.UPSTREAMFIELD_CREDENTIALCTRL_FIRMWAREVERSION, settings.getProperty("cc.firmware.version")));
                break;
            default:
                session.write(ok(command));
                break;
        }
    }

    /**
     * Keeps the steps added; on begin runs each step that sends text to the radio, logging the text
     * and the radio's reply that the settings give for it; sends that log on a log request.
     */
    private void answerSendExpect(IoSession session, CommandNetcommSendExpect command) {
        switch (command.getSendExpect()) {
            case NETCOMMSENDEXPECT_CLEAR:
                script.clear();
                break;
            case NETCOMMSENDEXPECT_ADD:
                script.add(command.getRecord());
                break;
            case NETCOMMSENDEXPECT_BEGIN:
                StringBuilder log = new StringBuilder();
                for (SendExpectConfigurationRecord step : script) {
                    if (step.getSendString() != null) {
                        log.append(step.getSendString()).append('\n').append(radioReply(step.getSendString())).append('\n');
                    }
                }
                radioLog = log.toString().getBytes(StandardCharsets.ISO_8859_1);
                break;
            default:
                List<UpstreamDataField> fields = new ArrayList<>();
                for (int offset = 0; offset < radioLog.length; offset += LOG_CHUNK) {
                    byte[] chunk = Arrays.copyOfRange(radioLog, offset, Math.min(radioLog.length, offset + LOG_CHUNK));
                    byte[] records = ByteBuffer.allocate(4 + 2 + chunk.length).put((byte) 4)
                            .put((byte) UpstreamField.UPSTREAMFIELD_SENDEXPECTLOG_OFFSET.ordinal())
                            .put(ByteUtils.intToByteArrayInverseByteOrder(offset)).put((byte) (chunk.length + 2))
                            .put((byte) UpstreamField.UPSTREAMFIELD_SENDEXPECTLOG_DATA.ordinal()).put(chunk).array();
                    fields.add(new UpstreamDataField(UpstreamField.UPSTREAMFIELD_SENDEXPECTLOG_DATA, records));
                }
                fields.add(new UpstreamDataField(UpstreamField.UPSTREAMFIELD_SENDEXPECTLOG_ENDOFDATA,
                        new byte[] { 2, (byte) UpstreamField.UPSTREAMFIELD_SENDEXPECTLOG_ENDOFDATA.ordinal() }));
                session.write(data(command, UpstreamCommand.UPSTREAMCOMMAND_SENDEXPECTLOG, fields));
                return;
        }
        session.write(ok(command));
    }

    private String radioReply(String sent) {
        for (int i = 1; settings.getProperty("radio." + i + ".send") != null; i++) {
            if (sent.equals(settings.getProperty("radio." + i + ".send"))) {
                return settings.getProperty("radio." + i + ".reply");
            }
        }
        return "ERROR";
    }

    private static ResponseCommandTypeHasdata text(Command command, UpstreamCommand upstream, UpstreamField field,
            String value) {
        return data(command, upstream, Collections.singletonList(
                new UpstreamDataField(field, value.getBytes(StandardCharsets.ISO_8859_1))));
    }

    private static ResponseCommandTypeHasdata data(Command command, UpstreamCommand upstream,
            List<UpstreamDataField> fields) {
        return new ResponseCommandTypeHasdata(command.getCommand(), command.getSequenceNumber(), upstream, fields);
    }

    private static ResponseCommandTypeOk ok(Command command) {
        return new ResponseCommandTypeOk(command.getCommand(), command.getSequenceNumber());
    }

    private synchronized void sendRecords(IoSession session) {
        if (recordsSent) {
            return;
        }
        recordsSent = true;
        for (int i = 1; settings.getProperty("unsolicited." + i) != null; i++) {
            String[] parts = settings.getProperty("unsolicited." + i).trim().split("\\s+");
            List<UpstreamDataField> fields = new ArrayList<>();
            for (String part : Arrays.asList(parts).subList(1, parts.length)) {
                String[] field = part.split(":", 2);
                fields.add(new UpstreamDataField(UpstreamField.valueOf(field[0]), HexStringUtils.toByteArray(field[1])));
            }
            session.write(new ResponseCommandTypeHasdata(CmdCommand.CMD_RESPONSE, Command.NO_SEQUENCE_NUMBER,
                    UpstreamCommand.valueOf(parts[0]), fields));
        }
    }

    private void answerHid(IoSession session) throws InterruptedException {
        byte[] reply = HexStringUtils.toByteArray(settings.getProperty("hid.reply"));
        int pieces = Integer.parseInt(settings.getProperty("hid.reply.pieces", "1"));
        int size = (reply.length + pieces - 1) / pieces;
        for (int from = 0; from < reply.length; from += size) {
            if (from > 0) {
                Thread.sleep(PIECE_DELAY_MILLIS);
            }
            session.write(new AsnCommand(Arrays.copyOfRange(reply, from, Math.min(reply.length, from + size)), null));
        }
    }

    @Override
    public void sessionClosed(IoSession session) {
        LOGGER.info("Lock stand-in session closed");
        closed.countDown();
    }
}
