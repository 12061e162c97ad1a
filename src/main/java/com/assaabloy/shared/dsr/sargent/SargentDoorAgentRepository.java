package com.assaabloy.shared.dsr.sargent;

import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.util.CopyOnWriteMap;

/**
 * A simple repository class to hold the mapping of door id and corresponding door agents
 *
 */

public class SargentDoorAgentRepository {
    private static final Logger LOGGER = LogManager.getLogger(SargentDoorAgentRepository.class);
    /**
     * Both maps must stay consistent: each session maps to the agent whose door id maps back to
     * it. Writes hold the lock on this; reads take no lock and rely on the copy-on-write maps.
     */
    private final Map<Long, SargentDoorAgent> clientToDoorAgentMapping = new CopyOnWriteMap<>();
    private final Map<String, SargentDoorAgent> doorToDoorAgentMapping = new CopyOnWriteMap<>();
    private static final String FOR_SESSION_ID = " for session id: {}";

    /**
     * Given the middleware door id fetch the relevant door agent.
     * Important: usage of this method to fetch and work with door agent objects which are not in the connected state
     * is error prone and should be avoided. New door agents are created on a new connection and will be
     * lazy loaded into this object.
     *
     * @param id
     * @return
     */
    public SargentDoorAgent getDoorAgentByDsrId(String id) {
        return doorToDoorAgentMapping.get(id);
    }

    /**
     * Given a mina session id get the door agent for it
     * @param id
     * @return
     */
    public SargentDoorAgent getDoorAgentBySessionId(Long id) {
        return clientToDoorAgentMapping.get(id);
    }

    /**
     * Returns a set of connected access points
     *
     * @return
     */
    public Set<String> getAccessPointIds() {
        return doorToDoorAgentMapping.keySet();
    }

    /**
     * Returns a set of connected client ids
     *
     * @return
     */
    public Set<Long> getClientIds() {
        return clientToDoorAgentMapping.keySet();
    }

    /**
     * The following introspects into the state of the session and door agent mappings and amends them
     * to account for the newly added session or access point, this is to handle duplicate connection attempts (disconnect / reconnect)
     * as such there could be scenarios where the same session has a different access point
     * in the mappings as compared to the new one, or vice versa
     * @param sessionId
     * @param doorAgent
     */
    public synchronized void addDoorAgent(String dsrAccessPointId, Long sessionId, SargentDoorAgent doorAgent) {
        // The agent displaced from this session loses its door entry only if that door still
        // points to that same instance (==). A door already taken over by a newer agent is left
        // alone.
        SargentDoorAgent previousSessionAgent = clientToDoorAgentMapping.put(sessionId, doorAgent);
        if(previousSessionAgent != null) {
            // we lost a door agent from the list

            String accessPointId = previousSessionAgent.getMiddlewareDoorId();
            if(doorToDoorAgentMapping.get(accessPointId) == previousSessionAgent) {
                doorToDoorAgentMapping.remove(accessPointId);
            }
        }
        // This is the reverse case. If agent A had session 1 and door "D", and B now arrives on
        // session 2 for "D", then the put returns A and session 1 is dropped if it still maps to
        // A.
        SargentDoorAgent previousDoorAgent = doorToDoorAgentMapping.put(dsrAccessPointId, doorAgent);
        if(previousDoorAgent!= null){
            // we lost a door agent from the list
            Long oldSessionId = previousDoorAgent.getSessionId();
            if(clientToDoorAgentMapping.get(oldSessionId) == previousDoorAgent) {
                clientToDoorAgentMapping.remove(oldSessionId);
            }
        }

    }

    /**
     * Removes door agent by mina session id.
     * This is to prevent the remove and add methods from running concurrently.
     * @param sessionId
     * @return middleware door id
     */
    public String removeDoorAgentBySessionId(Long sessionId) {
        // This uses the same monitor as addDoorAgent, so a removal never interleaves with the
        // two-map update of an add.
        synchronized (this) {
            SargentDoorAgent agent = null;
            if (clientToDoorAgentMapping.containsKey(sessionId)) {
                agent = clientToDoorAgentMapping.remove(sessionId);
                LOGGER.debug("Removing client mapping from AgentFactory for session id: {}", sessionId);
            } else {
                LOGGER.info("Asked to remove non-existent client for for session id: {}", sessionId);
            }
            String toRemove = null;
            // The door entry is removed only when it still maps to this agent. Null means no door
            // mapping was removed.
            if (agent != null && doorToDoorAgentMapping.containsValue(agent) && doorToDoorAgentMapping.get(agent.getMiddlewareDoorId()).equals(agent)) {
                toRemove = agent.getMiddlewareDoorId();
                LOGGER.debug("Removed door agent {} mapped to door {}  for session id: {}", agent, toRemove, sessionId);
                doorToDoorAgentMapping.remove(toRemove);
            }

            return toRemove;
        }
    }

    /**
     *
     * Removes the door agent and client mapping based on the input access point id.
     * This is to prevent the remove and add methods from running concurrently
     *
     * @param dsrAccessPointId
     * @return  sessionId
     */
    public Long removeDoorAgentByDsrAccesPointId(String dsrAccessPointId) {
        synchronized (this) {
            SargentDoorAgent agent = null;
            if (doorToDoorAgentMapping.containsKey(dsrAccessPointId)) {
                agent = doorToDoorAgentMapping.remove(dsrAccessPointId);
                LOGGER.debug("Removing client mapping from AgentFactory: " + dsrAccessPointId);
            } else {
                LOGGER.info("Asked to remove non-existent client for session " + dsrAccessPointId);
            }
            // When no session mapping is removed, this returns 0 rather than null.
            Long toRemove = 0L;
            if (agent != null && clientToDoorAgentMapping.containsValue(agent) && clientToDoorAgentMapping.get(agent.getSessionId()).equals(agent)) {
                toRemove = agent.getSessionId();
                LOGGER.debug("Removed door agent {} for session id: {}", agent, toRemove);
                clientToDoorAgentMapping.remove(toRemove);
            }
            return toRemove;
        }
    }

    /**
     * Returns sessionId for a given door agent
     *
     * @param sargentDoorAgent
     * @return sessionId for a given door agent
     */
    public Long getSessionIdByDoorAgent(SargentDoorAgent sargentDoorAgent) {
        // This is a linear scan that returns the first session whose agent equals the argument. It
        // returns null when there is none.
        for (Map.Entry<Long, SargentDoorAgent> entry : clientToDoorAgentMapping.entrySet()) {
            if (entry.getValue().equals(sargentDoorAgent)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
