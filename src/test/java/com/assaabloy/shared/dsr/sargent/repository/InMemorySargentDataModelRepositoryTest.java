/*
 * Checks how InMemorySargentDataModelRepository finds free user positions on a door, reports the
 * highest taken one and refuses a taken one.
 */
package com.assaabloy.shared.dsr.sargent.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.assaabloy.shared.dsr.sargent.model.SargentUser;

import java.util.List;

import org.junit.jupiter.api.Test;

class InMemorySargentDataModelRepositoryTest {

    private static SargentUser user(String id, int position) {
        SargentUser user = new SargentUser("door-1", id);
        user.setPosition(position);
        return user;
    }

    @Test
    void positionQueriesSkipTakenPositionsWithinTheirBounds() {
        InMemorySargentDataModelRepository repository = new InMemorySargentDataModelRepository();
        repository.saveUsers(List.of(user("a", 1), user("b", 3)));
        assertEquals(List.of(2, 4), repository.getNextAvailablePositions("door-1", 3, null, 4));
        assertEquals(List.of(4), repository.getNextAvailablePositions("door-1", 3, 3, 4));
        assertEquals(Integer.valueOf(2), repository.getNextAvailablePosition("door-1", null, null));
        assertEquals(Integer.valueOf(4), repository.getNextAvailablePosition("door-1", 3, null));
        assertNull(repository.getNextAvailablePosition("door-1", 3, 3));
        assertEquals(Integer.valueOf(3), repository.getMaxUserPosition("door-1"));
        assertNull(repository.getMaxUserPosition("door-2"));
        assertThrows(IllegalStateException.class, () -> repository.saveUser(user("c", 3)));
        assertEquals("b", repository.getUserIdByPosition("door-1", 3));
    }
}
