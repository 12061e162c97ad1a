/*
 * Runs the lock-facing MINA NIO socket server. The constructor reads session limits and timeouts
 * from DsrProperties, puts the R3 codec at the end of the acceptor's filter chain, and gives the
 * decoded traffic to an R3IoHandler. That handler shares the moderator, agent repository and
 * in-memory door store with this class. start() binds only after the chain and handler are in
 * place, and stop() disposes the acceptor. The getters give code beside the server the same
 * moderator, repository and door store, and the bound address.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.sargent.admin.SessionExceedDisconnectHandler;
import com.assaabloy.shared.dsr.sargent.admin.SessionThrottlingR3Moderator;
import com.assaabloy.shared.dsr.sargent.r3.codec.R3CodecFactory;
import com.assaabloy.shared.dsr.sargent.repository.InMemoryDoorStore;
import com.assaabloy.shared.dsr.util.DsrProperties;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * Starts the lock communication service: listens for locks calling in on the configured address
 * and port.
 */
public class SargentLockServer {

    private static final Logger LOGGER = LogManager.getLogger(SargentLockServer.class);

    private final DsrProperties properties;

    private final SessionThrottlingR3Moderator moderator;

    private final SargentDoorAgentRepository repository = new SargentDoorAgentRepository();

    private final InMemoryDoorStore doorStore = new InMemoryDoorStore();

    private final NioSocketAcceptor acceptor = new NioSocketAcceptor();

    public SargentLockServer(DsrProperties properties) {
        this.properties = properties;
        // Caps the sessions at ipR3.max.sessions, 1024 when unset; the int is widened to long for
        // the moderator.
        this.moderator = new SessionThrottlingR3Moderator((long) properties.getInteger("ipR3.max.sessions", 1024));
        // Every agent gets these through the handler: the handshake, normal, short and extended
        // response timeouts (defaults 10000, 10000, 1000, 120000) and the lost-packet send
        // attempts (default 2).
        SargentDoorAgentProperties agentProperties = new SargentDoorAgentProperties(
                properties.getInteger("ipR3.response.timeout.handshake", 10000),
                properties.getInteger("ipR3.response.timeout.normal", 10000),
                properties.getInteger("ipR3.response.timeout.short", 1000),
                properties.getInteger("ipR3.response.timeout.extended", 120000),
                properties.getInteger("ipR3.lostpacket.max.send.attempts", 2));
        // Set before bind, so every accepted session's bytes pass through the R3 codec before the
        // handler sees them.
        acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new R3CodecFactory()));
        // ipR3.callback.falloff, 3 when unset, is widened to long for the
        // SessionExceedDisconnectHandler.
        acceptor.setHandler(new R3IoHandler(moderator, repository,
                new SessionExceedDisconnectHandler((long) properties.getInteger("ipR3.callback.falloff", 3)),
                new ResponseObserverFactory(), doorStore, agentProperties, properties));
    }

    /**
     * Logs the module's version and binds to the configured address and port.
     */
    public void start() throws IOException {
        ManifestHandler manifest = new ManifestHandler();
        LOGGER.info("Lock communication module version {} build {}", manifest.getImplementationVersion(),
                manifest.getImplementationBuild());
        // With port 0, the default, the system picks a free port; the next log line and
        // getLocalAddress() report the port actually bound.
        acceptor.bind(new InetSocketAddress(properties.getProperty("ipR3.server.address"),
                properties.getInteger("ipR3.server.port", 0)));
        LOGGER.info("Listening for locks on {}", acceptor.getLocalAddress());
    }

    public void stop() {
        // The true argument makes dispose wait for the acceptor's resources to be released before
        // it returns.
        acceptor.dispose(true);
    }

    public InetSocketAddress getLocalAddress() {
        return acceptor.getLocalAddress();
    }

    public SessionThrottlingR3Moderator getModerator() {
        return moderator;
    }

    public SargentDoorAgentRepository getRepository() {
        return repository;
    }

    public InMemoryDoorStore getDoorStore() {
        return doorStore;
    }

    public static void main(String[] args) throws IOException {
        new SargentLockServer(new DsrProperties()).start();
    }
}
