/*
 * Exercises UserServiceImpl over an in-memory repository and door store. It adds users one at a
 * time and in batches, then reads back which position each one got. The cases cover the door's
 * user limit, duplicate handling, routing of magnetic users, the credential mapping and the
 * per-door position helper the service caches. Each test first saves a door with a firmware string
 * and a user limit, then adds users and checks what the repository holds. The firmware and serial
 * number decide whether position 1 is kept back and whether the limit is reread.
 */
package com.assaabloy.shared.dsr.sargent;

import static com.assaabloy.shared.dsr.model.internal.CredentialFormat.CS_CARD;
import static com.assaabloy.shared.dsr.model.internal.CredentialFormat.MAGNETIC_TRACK_2;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.assaabloy.shared.dsr.exception.AccessPointDataLimitExceededException;
import com.assaabloy.shared.dsr.exception.DuplicateIdentityException;
import com.assaabloy.shared.dsr.exception.EntityException;
import com.assaabloy.shared.dsr.model.dto.UserDto;
import com.assaabloy.shared.dsr.model.external.SargentUserStatus;
import com.assaabloy.shared.dsr.model.internal.Credential;
import com.assaabloy.shared.dsr.model.internal.CredentialFormat;
import com.assaabloy.shared.dsr.model.internal.CredentialValue;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.User;
import com.assaabloy.shared.dsr.model.internal.UserFlag;
import com.assaabloy.shared.dsr.sargent.helper.position.UserPositionHelper;
import com.assaabloy.shared.dsr.sargent.model.CustomMagReaderFlag;
import com.assaabloy.shared.dsr.sargent.model.SargentUser;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumber;
import com.assaabloy.shared.dsr.sargent.repository.InMemoryDoorStore;
import com.assaabloy.shared.dsr.sargent.repository.InMemorySargentDataModelRepository;
import com.assaabloy.shared.dsr.sargent.synchronize.SargentSequentialDataModificationHandler;
import com.assaabloy.shared.dsr.util.DsrProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UserServiceImplTest {

    private static final String DOOR = "door-1";
    /**
     * A JVM-wide system property that addUsers reads to route magnetic users.
     */
    private static final String MAG_READER = "dsr.custom.magnetic.reader.value";
    /** SX firmware: the SARGENT line, whose default comm user keeps position 1. */
    private static final String SX = "sx_v1234";
    /** CX firmware recent enough for system config; with board 'S' it is PERSONA firmware. */
    private static final String CX = "3_0p06_cx_v2887";
    private static final SerialNumber SERIAL = new SerialNumber("IT0A1B1234SA01AA");
    /**
     * Differs from SERIAL in one character only; paired with CX firmware it gives the rules of the
     * second test, where position 1 is free.
     */
    private static final SerialNumber PX_SERIAL = new SerialNumber("IT0A1S1234SA01AA");

    /**
     * Built again for each test, because JUnit makes a new instance of the class for every test
     * method. The service reads doors from the same store that door() fills.
     */
    private final InMemorySargentDataModelRepository repository = new InMemorySargentDataModelRepository();
    private final InMemoryDoorStore doors = new InMemoryDoorStore();
    private final UserServiceImpl service = new UserServiceImpl(repository,
            new SargentSequentialDataModificationHandler(repository), new DsrProperties(), doors);

    @AfterEach
    void clearReaderFlag() {
        // System properties outlive a test, so a flag left set here would change the routing in
        // whichever test runs next.
        System.clearProperty(MAG_READER);
    }

    /**
     * Saves the door and returns the same object. A later test changes that object after saving it
     * and expects the service to see the change.
     */
    private Door door(String firmware, String userLimit) {
        Door door = new Door(DOOR);
        door.setDoorFirmware(firmware);
        door.setUserLimit(userLimit);
        doors.saveDoor(door);
        return door;
    }

    /**
     * Every credential gets facility code 7 and a value of id-format, such as u1-CS_CARD, so
     * checks can tell which credential became primary and which became aux.
     */
    private static User user(String id, CredentialFormat... formats) {
        User user = new User(id);
        for (CredentialFormat format : formats) {
            Credential credential = new Credential();
            credential.setFormat(format);
            credential.setFacilityCode(7);
            CredentialValue value = new CredentialValue();
            value.setStringValue(id + "-" + format);
            credential.setValue(value);
            user.addCredential(credential);
        }
        return user;
    }

    private static List<UserDto> dtos(User... users) {
        List<UserDto> dtos = new ArrayList<>();
        for (User user : users) {
            dtos.add(new UserDto(user.getId(), user));
        }
        return dtos;
    }

    /**
     * Applies field to every stored user of DOOR and turns each result into text, null included,
     * so positions, ids or statuses compare as string lists.
     */
    private List<String> stored(Function<SargentUser, Object> field) {
        return repository.getAllUsersForDoor(DOOR).stream().map(u -> String.valueOf(field.apply(u)))
                .collect(Collectors.toList());
    }

    @Test
    void addUserStoresPendingUsersAtFreePositionsUpToTheDoorLimit() {
        door(SX, "3");
        // With SX firmware position 1 is kept back, so the first free position is 2.
        service.addUser(user("u1", CS_CARD), DOOR, SERIAL);
        SargentUser first = repository.getUserByPosition(DOOR, 2);
        assertEquals("u1", first.getUserId());
        assertEquals(SargentUserStatus.PENDING, first.getStatus());
        assertEquals("u1-CS_CARD", first.getPrimaryCredentialValue());
        assertNull(repository.getUserByPosition(DOOR, 1), "kept for the default comm user");

        assertThrows(DuplicateIdentityException.class, () -> service.addUser(user("u1", CS_CARD), DOOR, SERIAL));
        service.addUser(user("u2", CS_CARD), DOOR, SERIAL);
        // Limit 3 leaves only positions 2 and 3. Both are taken by u1 and u2, so u3 is refused.
        assertThrows(AccessPointDataLimitExceededException.class,
                () -> service.addUser(user("u3", CS_CARD), DOOR, SERIAL));
        assertEquals(List.of("2", "3"), stored(SargentUser::getPosition));

        repository.deleteUser(DOOR, 2);
        // Freeing position 2 lets u3 take it: the search passes the limit after position 3 and
        // wraps back to 2.
        service.addUser(user("u3", CS_CARD), DOOR, SERIAL);
        assertEquals("u3", repository.getUserIdByPosition(DOOR, 2));
    }

    @Test
    void otherFirmwareKeepsNoPositionAndSearchesRunOnFromTheCommittedPosition() {
        door(CX, "4");
        // Nothing is kept back here, so u1 takes position 1.
        service.addUser(user("u1", CS_CARD), DOOR, PX_SERIAL);
        service.userPositionHelper(DOOR).commitCurrentUserPositionInDB(3, "elsewhere");
        for (String id : List.of("u2", "u3", "u4")) {
            service.addUser(user(id, CS_CARD), DOOR, PX_SERIAL);
        }
        // Committing 3 makes the next search start after it. u2 takes 4, then the search wraps, so
        // u3 takes 2 and u4 takes 3. Read by position, that gives u1, u3, u4, u2.
        assertEquals(List.of("u1", "u3", "u4", "u2"), stored(SargentUser::getUserId));
        // All four positions are now full.
        assertThrows(AccessPointDataLimitExceededException.class,
                () -> service.addUser(user("u5", CS_CARD), DOOR, PX_SERIAL));
    }

    @Test
    void addUsersSkipsNullUsersReplacesPendingDuplicatesAndRefusesOthers() {
        door(SX, "10");
        service.addUser(user("u1", CS_CARD), DOOR, SERIAL);
        List<UserDto> batch = dtos(user("u1", CS_CARD, MAGNETIC_TRACK_2), user("u2", CS_CARD));
        // The entry with a null user is skipped and does not fail the batch.
        batch.add(0, new UserDto("gone", null));
        service.addUsers(batch, DOOR, SERIAL);
        // u1 was still PENDING, so its second copy replaces it instead of raising
        // DuplicateIdentityException. The second credential becomes the aux one.
        assertEquals(List.of("u1", "u2"), stored(SargentUser::getUserId));
        assertEquals(MAGNETIC_TRACK_2, repository.getUsersById(DOOR, "u1").get(0).getAuxCredentialFormat());

        // Position 4 holds u2 here. Once its status leaves PENDING, a second u2 counts as a real
        // duplicate and the batch is refused.
        repository.updateSargentUserSyncStatus(DOOR, 4, SargentUserStatus.DELETED);
        assertThrows(DuplicateIdentityException.class, () -> service.addUsers(dtos(user("u2", CS_CARD)), DOOR, SERIAL));

        // Removes the users still PENDING, here u1, and keeps u2, whose status is DELETED.
        service.deletePendingUsers(DOOR, "PENDING");
        assertEquals(List.of("u2"), stored(SargentUser::getUserId));
        service.cleanUsers(DOOR);
        // After cleanUsers the DELETED entry for u2 is still stored.
        assertEquals(List.of("DELETED"), stored(SargentUser::getStatus));
    }

    @Test
    void addUsersStoresNothingWhenTheBatchOverflowsTheDoor() {
        door(SX, "4");
        service.addUser(user("u1", CS_CARD), DOOR, SERIAL);
        // u1 sits at position 2, which leaves only 3 and 4 for a batch of three, so the whole
        // batch is refused and none of it is stored.
        assertThrows(AccessPointDataLimitExceededException.class,
                () -> service.addUsers(dtos(user("a", CS_CARD), user("b", CS_CARD), user("c", CS_CARD)), DOOR, SERIAL));
        assertEquals(1, repository.getUsersCount(DOOR));
        // Nor does it commit a position: the next search still starts after u1's.
        repository.deleteUser(DOOR, 2);
        service.addUser(user("u2", CS_CARD), DOOR, SERIAL);
        // The last committed position is still 2, so the search tries 3 first and finds it free;
        // it never reaches the freed position 2.
        assertEquals("u2", repository.getUserIdByPosition(DOOR, 3));
    }

    @Test
    void addUsersRoutesMagneticUsersByTheCustomReaderFlag() {
        door(SX, "20");
        // With no flag set, a magnetic user keeps its magnetic credential as primary.
        service.addUsers(dtos(user("m1", MAGNETIC_TRACK_2)), DOOR, SERIAL);
        // The flag matches regardless of case. Lower-case cscard stores m2 in CS_CARD form with
        // its magnetic value, and c1, a card user, is unaffected.
        System.setProperty(MAG_READER, "cscard");
        service.addUsers(dtos(user("m2", MAGNETIC_TRACK_2), user("c1", CS_CARD)), DOOR, SERIAL);
        // With this flag m3 is stored twice, once in each form, which is why it is listed twice
        // below.
        System.setProperty(MAG_READER, "MAG_AND_CSCARD");
        service.addUsers(dtos(user("m3", MAGNETIC_TRACK_2)), DOOR, SERIAL);
        assertEquals(List.of("m1", "m2", "c1", "m3", "m3"), stored(SargentUser::getUserId));
        assertEquals(List.of("MAGNETIC_TRACK_2", "CS_CARD", "CS_CARD", "MAGNETIC_TRACK_2", "CS_CARD"),
                stored(SargentUser::getPrimaryCredentialFormat));
        assertEquals("m2-MAGNETIC_TRACK_2", repository.getUserByPosition(DOOR, 3).getPrimaryCredentialValue());

        // A user with no credential, or with three, is refused.
        assertThrows(EntityException.class, () -> service.addUsers(dtos(user("none")), DOOR, SERIAL));
        assertThrows(EntityException.class,
                () -> service.addUsers(dtos(user("many", CS_CARD, CS_CARD, CS_CARD)), DOOR, SERIAL));
        System.setProperty(MAG_READER, "bogus");
        // A flag value that matches nothing falls back to MAG.
        assertEquals(CustomMagReaderFlag.MAG, service.getMagneticReaderValue());
    }

    @Test
    void addSargentUserAndCustomRequestsAddWithoutDuplicateCheck() {
        door(SX, "20");
        SargentUser added = service.addSargentUser(DOOR, user("u1", CS_CARD), SERIAL);
        // The stored user is returned, and it sits at position 2 because position 1 is kept back
        // for SX.
        assertEquals(Integer.valueOf(2), added.getPosition());
        // The same id is stored a second time, with no duplicate check.
        service.addSargentUser(DOOR, user("u1", CS_CARD), SERIAL);

        User magUser = user("m1", MAGNETIC_TRACK_2, CS_CARD);
        magUser.getUserFlags().add(UserFlag.SUSPENDED);
        service.handleCustomRequestToAddUser(CustomMagReaderFlag.MAG, DOOR, magUser, SERIAL);
        service.handleCustomRequestToAddUser(CustomMagReaderFlag.CSCARD, DOOR, magUser, SERIAL);
        // The two custom requests leave a single m1 entry, at position 4, in CS_CARD form.
        assertEquals(List.of("u1", "u1", "m1"), stored(SargentUser::getUserId));
        SargentUser csUser = repository.getUserByPosition(DOOR, 4);
        assertEquals(CS_CARD, csUser.getPrimaryCredentialFormat());
        // The CSCARD form puts the magnetic value under a card format and moves the card value to
        // aux. It also carries over the suspended flag.
        assertEquals("m1-MAGNETIC_TRACK_2", csUser.getPrimaryCredentialValue());
        assertEquals("m1-CS_CARD", csUser.getAuxCredentialValue());
        assertEquals(UserFlag.SUSPENDED, csUser.getUserFlag());
    }

    @Test
    void setUserCredentialsTakesOneOrTwoCredentials() {
        SargentUser sargentUser = new SargentUser(DOOR, "u1");
        // With two credentials, the first becomes primary and the second becomes aux, along with
        // its facility code.
        service.setUserCredentials(sargentUser, user("u1", MAGNETIC_TRACK_2, CS_CARD));
        assertEquals(MAGNETIC_TRACK_2, sargentUser.getPrimaryCredentialFormat());
        assertEquals("u1-CS_CARD", sargentUser.getAuxCredentialValue());
        assertEquals(Integer.valueOf(7), sargentUser.getAuxFacilityCode());
        // With one credential the aux format and value are cleared, but the aux facility code
        // becomes 0, not null.
        service.setUserCredentials(sargentUser, user("u1", CS_CARD));
        assertEquals(CS_CARD, sargentUser.getPrimaryCredentialFormat());
        assertNull(sargentUser.getAuxCredentialFormat());
        assertNull(sargentUser.getAuxCredentialValue());
        assertEquals(Integer.valueOf(0), sargentUser.getAuxFacilityCode());
        // Zero or three credentials are refused.
        assertThrows(EntityException.class, () -> service.setUserCredentials(sargentUser, user("u1")));
        assertThrows(EntityException.class,
                () -> service.setUserCredentials(sargentUser, user("u1", CS_CARD, CS_CARD, CS_CARD)));
    }

    @Test
    void userPositionHelperRereadsTheLimitForSystemConfigFirmwareOnly() {
        // With CX firmware the helper rereads the door's limit on every call.
        Door door = door(CX, "3");
        assertEquals(Integer.valueOf(3), service.userPositionHelper(DOOR).getMaxUsersSupportedByDoor());
        door.setUserLimit("5");
        assertEquals(Integer.valueOf(5), service.userPositionHelper(DOOR).getMaxUsersSupportedByDoor());
        door.setUserLimit(null);
        // A door of this kind with no limit gives 10000.
        assertEquals(Integer.valueOf(10000), service.userPositionHelper(DOOR).getMaxUsersSupportedByDoor());

        door.setDoorFirmware(SX);
        door.setUserLimit("7");
        // After the switch to SX, the cached helper stops rereading and keeps 10000, the last
        // value it read.
        assertEquals(Integer.valueOf(10000), service.userPositionHelper(DOOR).getMaxUsersSupportedByDoor());
        service.removeUserpositionHelper(DOOR);
        // Dropping the cached helper makes the next call build a new one from the current limit,
        // 7.
        assertEquals(Integer.valueOf(7), service.userPositionHelper(DOOR).getMaxUsersSupportedByDoor());
        door.setUserLimit(null);
        service.removeAllUserpositionHelper();
        // Once the cache is emptied, an SX door with no limit gets 2400.
        assertEquals(Integer.valueOf(2400), service.userPositionHelper(DOOR).getMaxUsersSupportedByDoor());
    }
}
