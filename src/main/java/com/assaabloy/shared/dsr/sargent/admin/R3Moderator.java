/*
 * Tracks open lock sessions by session id. startSession registers a MINA session and closeSession
 * forgets it. bySessionId looks a session up, and the two send methods write lock commands or raw
 * ASN frames on the session with the given id.
 */
package com.assaabloy.shared.dsr.sargent.admin;

import com.assaabloy.shared.dsr.exception.AccessPointUnavailableException;
import com.assaabloy.shared.dsr.sargent.asn.command.AsnCommand;
import com.assaabloy.shared.dsr.sargent.r3.command.Command;

import java.util.List;

import org.apache.mina.core.session.IoSession;

/**
 * Keeps the open lock sessions by session id and sends data on them.
 */
public interface R3Moderator {

    void startSession(IoSession ioSession);

    void closeSession(IoSession session);

    /**
     * @throws AccessPointUnavailableException when no session with this id is open
     */
    IoSession bySessionId(Long sessionId) throws AccessPointUnavailableException;

    void sendSessionData(List<? extends Command> commands, Long sessionId);

    void sendAsnSessionData(List<? extends AsnCommand> commands, Long sessionId);
}
