/*
 * Per-door position allocator used in two steps. getNextAvailableUserPositions or
 * getNextAvailableUserPosition proposes positions, and commitCurrentUserPositionInDB records the
 * one actually used, which moves the search start. Proposing commits nothing, so two calls with no
 * commit between them can return the same position. The store is asked for free positions range by
 * range: first above the current position, then from 1 up to just below it.
 */
package com.assaabloy.shared.dsr.sargent.helper.position;

import com.assaabloy.shared.dsr.dao.DAOException;
import com.assaabloy.shared.dsr.sargent.repository.SargentDataModelRepository;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hands out the free user positions of one door, from 1 up to the most users the door supports,
 * around the position its default comm user keeps. Free means the store holds no user there. The
 * search starts after the current user position (the last one committed, at first the door's
 * highest taken position) and wraps round to 1, so a position freed on the lock is taken again
 * only once the positions above the current one are used up.
 */
public class UserPositionHelper {

    private static final Logger LOGGER = LogManager.getLogger(UserPositionHelper.class);

    private static final int FIRST_USER_POSITION = 1;

    private final SargentDataModelRepository repository;

    private final String middlewareDoorId;

    /**
     * These fields are volatile because the plain setters and getter read and write them without
     * the lock that the search and commit hold.
     */
    private volatile Integer maxUsersSupportedByDoor;

    private volatile Integer defaultCommUserPosition;

    private volatile Integer currentUserPosition;

    public UserPositionHelper(SargentDataModelRepository repository, String middlewareDoorId, Integer maxUsers) {
        this.repository = repository;
        this.middlewareDoorId = middlewareDoorId;
        this.maxUsersSupportedByDoor = maxUsers;
    }

    public Integer getMaxUsersSupportedByDoor() {
        return maxUsersSupportedByDoor;
    }

    public void setMaxUsersSupportedByDoor(Integer maxUsersSupportedByDoor) {
        this.maxUsersSupportedByDoor = maxUsersSupportedByDoor;
    }

    public void setDefaultCommUserPosition(Integer defaultCommUserPosition) {
        this.defaultCommUserPosition = defaultCommUserPosition;
    }

    /**
     * @return up to count free positions, in search order; fewer when the door runs out
     */
    public synchronized List<Integer> getNextAvailableUserPositions(int count) {
        // Unboxing throws NullPointerException if no maximum was given.
        int max = maxUsersSupportedByDoor;
        // Until the first commit, every call asks the store for its highest taken position; after
        // a commit, the cached value is used instead.
        Integer current = currentUserPosition == null ? repository.getMaxUserPosition(middlewareDoorId)
                : currentUserPosition;
        // With no users stored, the search starts at 1. Example: highest taken 5 and max 8 give
        // start 6, so 6..8 are searched, then 1..5.
        int start = current == null ? FIRST_USER_POSITION : current + 1;
        List<Integer> positions = new ArrayList<>();
        collectFreePositions(positions, count, start, max);
        // The wrap range stops at start - 1, so no position is searched twice. It is also capped
        // at max, in case the current position lies above a maximum lowered through the setter.
        // With start 1 the range 1..0 is empty.
        collectFreePositions(positions, count, FIRST_USER_POSITION, Math.min(start - 1, max));
        return positions;
    }

    /**
     * @return the next free position
     * @throws DAOException when no position up to the door's maximum is free
     */
    public int getNextAvailableUserPosition() throws DAOException {
        // Asking for one position keeps the store query to the fewest results.
        List<Integer> positions = getNextAvailableUserPositions(1);
        if (positions.isEmpty()) {
            throw new DAOException("No free user position on door " + middlewareDoorId + " up to "
                    + maxUsersSupportedByDoor);
        }
        return positions.get(0);
    }

    /**
     * Makes the position given to the user the current one, so the next search starts after it.
     */
    public synchronized void commitCurrentUserPositionInDB(Integer position, String userId) {
        currentUserPosition = position;
        LOGGER.debug("Position {} on door {} committed for user {}", position, middlewareDoorId, userId);
    }

    private void collectFreePositions(List<Integer> positions, int count, int from, int to) {
        int next = from;
        while (positions.size() < count && next <= to) {
            // Asks only for as many positions as are still missing; an empty answer means nothing
            // is free in the rest of the range, so the loop ends.
            List<Integer> free = repository.getNextAvailablePositions(middlewareDoorId, count - positions.size(),
                    next, to);
            if (free.isEmpty()) {
                return;
            }
            for (Integer position : free) {
                // Drops the default comm user's position, so a batch that contains it yields one
                // fewer and the loop asks again; a null default drops nothing.
                if (!position.equals(defaultCommUserPosition)) {
                    positions.add(position);
                }
            }
            // Resumes just past the last position returned, so dropping the default position does
            // not end the search early.
            next = free.get(free.size() - 1) + 1;
        }
    }
}
