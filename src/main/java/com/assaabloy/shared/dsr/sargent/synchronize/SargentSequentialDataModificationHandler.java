/*
 * Both save paths fetch a per-door monitor from one shared map and hold it only around the
 * repository call for that door. saveUsers buckets the list by door first, so each repository call
 * carries one door's users and no thread ever holds two door monitors at once.
 */
package com.assaabloy.shared.dsr.sargent.synchronize;

import com.assaabloy.shared.dsr.sargent.model.SargentUser;
import com.assaabloy.shared.dsr.sargent.repository.SargentDataModelRepository;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Saves users to the store one door at a time: changes to one door run in turn, while different
 * doors do not wait for each other.
 */
public class SargentSequentialDataModificationHandler {

    private final SargentDataModelRepository repository;

    /**
     * computeIfAbsent is atomic on this map, so threads racing on a new door id get the same
     * monitor. Entries are never removed, and a null door id throws NullPointerException.
     */
    private final Map<String, Object> doorLocks = new ConcurrentHashMap<>();

    public SargentSequentialDataModificationHandler(SargentDataModelRepository repository) {
        this.repository = repository;
    }

    public void saveUser(SargentUser user) {
        synchronized (doorLock(user.getMiddlewareDoorId())) {
            repository.saveUser(user);
        }
    }

    /**
     * Saves the users of each door together, door by door in the order they first appear.
     */
    public void saveUsers(List<SargentUser> users) {
        // Keeps first-appearance order: users for doors A, B, A give one call with A's two users,
        // then one with B's; an empty list makes no call.
        Map<String, List<SargentUser>> usersByDoor = new LinkedHashMap<>();
        for (SargentUser user : users) {
            usersByDoor.computeIfAbsent(user.getMiddlewareDoorId(), doorId -> new ArrayList<>()).add(user);
        }
        for (Map.Entry<String, List<SargentUser>> doorUsers : usersByDoor.entrySet()) {
            synchronized (doorLock(doorUsers.getKey())) {
                repository.saveUsers(doorUsers.getValue());
            }
        }
    }

    private Object doorLock(String middlewareDoorId) {
        return doorLocks.computeIfAbsent(middlewareDoorId, doorId -> new Object());
    }
}
