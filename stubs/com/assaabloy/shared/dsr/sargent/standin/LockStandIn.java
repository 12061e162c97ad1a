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
import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamField;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommandTypeHasdata;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommandTypeOk;
import com.assaabloy.shared.dsr.sargent.r3.response.UpstreamDataField;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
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
 * (how many writes the answer is split into).
 */
public class LockStandIn extends IoHandlerAdapter {

    private static final Logger LOGGER = LogManager.getLogger(LockStandIn.class);

    private static final long PIECE_DELAY_MILLIS = 100;

    private final Properties settings;

    private final NioSocketConnector connector = new NioSocketConnector();

    private final CountDownLatch closed = new CountDownLatch(1);

    private final List<Command> received = Collections.synchronizedList(new ArrayList<>());

    private boolean recordsSent;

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
            default:
                LOGGER.warn("Lock stand-in has no answer to {}", command);
                break;
        }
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
