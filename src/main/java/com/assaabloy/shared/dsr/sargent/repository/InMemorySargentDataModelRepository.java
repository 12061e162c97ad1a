/*
 * Keeps the Sargent data model in memory and answers the repository queries by filtering these
 * collections on door id. Users sit in a sorted map per door keyed by position, so position
 * searches and ordered lists follow the map's order. The other entities sit in flat lists filtered
 * through the private stream helpers. Saves and updates of lists go through replace, which drops
 * entries with the same door and id before adding. Every public method is synchronized on the
 * instance, and nested calls reenter that lock.
 */
package com.assaabloy.shared.dsr.sargent.repository;

import com.assaabloy.shared.dsr.model.external.SargentUserStatus;
import com.assaabloy.shared.dsr.model.internal.AuthorizationType;
import com.assaabloy.shared.dsr.model.internal.readerconfig.ReaderProxDescriptor;
import com.assaabloy.shared.dsr.sargent.S2Door;
import com.assaabloy.shared.dsr.sargent.model.AccessPointMode;
import com.assaabloy.shared.dsr.sargent.model.Authorization;
import com.assaabloy.shared.dsr.sargent.model.SargentUser;
import com.assaabloy.shared.dsr.sargent.model.TimeZone;
import com.assaabloy.shared.dsr.sargent.model.UseCount;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumber;
import com.assaabloy.shared.dsr.sargent.r3.generated.TimeZoneMode;
import com.assaabloy.shared.dsr.sargent.r3.generated.UserType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The Sargent data model kept in memory: users by door and position, authorizations, access point
 * modes, time zones, use counts, prox descriptor tables by door and S2 doors by serial number.
 * Every call holds the store's lock. Entities are matched by door id and their own id; lists
 * returned are new lists of the stored objects.
 */
public class InMemorySargentDataModelRepository implements SargentDataModelRepository {

    /**
     * Positions start at 1 for both users and time zones when no lower bound is given.
     */
    private static final int FIRST_POSITION = 1;

    /**
     * For each door, users are keyed by position in a TreeMap, so iteration and lastKey follow
     * rising positions. A door gets its map only through saveUser.
     */
    private final Map<String, TreeMap<Integer, SargentUser>> usersByDoor = new HashMap<>();

    /**
     * The flat lists hold entities of every door, and the private stream helpers filter them by
     * door id.
     */
    private final List<Authorization> authorizations = new ArrayList<>();

    private final List<AccessPointMode> accessPointModes = new ArrayList<>();

    private final List<TimeZone> timeZones = new ArrayList<>();

    private final List<UseCount> useCounts = new ArrayList<>();

    /**
     * One prox descriptor per door id; storing another for the same door replaces the old one.
     */
    private final Map<String, ReaderProxDescriptor> readerProxDescriptors = new HashMap<>();

    private final Map<String, S2Door> s2DoorsBySerialNumber = new HashMap<>();

    /**
     * Stores the door a serial number belongs to, replacing any with the same serial number.
     */
    public synchronized void saveS2Door(S2Door s2Door) {
        s2DoorsBySerialNumber.put(s2Door.getSerialNumber(), s2Door);
    }

    @Override
    public synchronized List<Authorization> getAuthorizationsByUserForDoor(String middlewareDoorId,
            String middlewareUserId) {
        // Objects.equals is used, so a null user id matches only authorizations with a null user
        // id.
        return list(authorizations(middlewareDoorId).filter(a -> Objects.equals(a.getUserId(), middlewareUserId)));
    }

    @Override
    public synchronized List<Authorization> getAuthorizationsByUsersForDoor(Set<String> middlewareUserIds,
            String middlewareDoorId) {
        return list(authorizations(middlewareDoorId).filter(a -> middlewareUserIds.contains(a.getUserId())));
    }

    @Override
    public synchronized List<Authorization> getAuthorizationsByUsersForDoor(String middlewareUserId, String doorId) {
        // Same query as getAuthorizationsByUserForDoor, with the arguments in the other order.
        return getAuthorizationsByUserForDoor(doorId, middlewareUserId);
    }

    @Override
    public synchronized Authorization getAuthorizationByDoorAndId(String middlewareDoorId, String authorizationId) {
        // Saves and updates remove every entry with the same door and id before adding, so at most
        // one match is expected. Returns null when there is none.
        return authorizations(middlewareDoorId).filter(a -> Objects.equals(a.getId(), authorizationId)).findFirst()
                .orElse(null);
    }

    @Override
    public synchronized List<SargentUser> getUsers(String middlewareDoorId, Set<String> middlewareUserIds) {
        return list(users(middlewareDoorId).filter(u -> middlewareUserIds.contains(u.getUserId())));
    }

    @Override
    public synchronized void deleteUser(String middlewareDoorId, Integer userPosition) {
        // For a door with no users this removes from a throwaway map, so nothing happens.
        doorUsers(middlewareDoorId).remove(userPosition);
    }

    @Override
    public synchronized String getUserIdByPosition(String doorId, int userPosition) {
        // An empty position gives null.
        SargentUser user = doorUsers(doorId).get(userPosition);
        return user == null ? null : user.getUserId();
    }

    @Override
    public synchronized SargentUser getUserByPosition(String doorId, int userPosition) {
        return doorUsers(doorId).get(userPosition);
    }

    @Override
    public synchronized List<SargentUser> getUsersById(String doorId, String userId) {
        return list(users(doorId).filter(u -> Objects.equals(u.getUserId(), userId)));
    }

    /**
     * Like getUsersById, without the entries marked DELETED.
     */
    @Override
    public synchronized List<SargentUser> getUsersInfo(String doorId, String userId) {
        return list(users(doorId).filter(
                u -> Objects.equals(u.getUserId(), userId) && u.getStatus() != SargentUserStatus.DELETED));
    }

    @Override
    public synchronized boolean hasUser(String middlewareDoorId, String middlewareUserId) {
        // True if any position holds the user id, whatever that entry's status.
        return users(middlewareDoorId).anyMatch(u -> Objects.equals(u.getUserId(), middlewareUserId));
    }

    @Override
    public synchronized boolean isCommUserExisting(String userId) {
        // Looks across all doors, not just one.
        return usersByDoor.values().stream().flatMap(door -> door.values().stream())
                .anyMatch(u -> Objects.equals(u.getUserId(), userId) && u.getUserType() == UserType.USERTYPE_COMM);
    }

    @Override
    public synchronized S2Door loadS2Door(SerialNumber serial) {
        // Finds a door only when the serial's value equals the key that saveS2Door used.
        return s2DoorsBySerialNumber.get(serial.getSerialNumber());
    }

    @Override
    public synchronized List<TimeZone> getTimezonesBySchedulesForDoor(Set<String> scheduleIds, String doorId) {
        return list(timeZones(doorId).filter(z -> scheduleIds.contains(z.getScheduleId())));
    }

    @Override
    public synchronized List<TimeZone> getTimeZonesForScheduleAndDoor(String doorId, String scheduleId) {
        return list(timeZones(doorId).filter(z -> Objects.equals(z.getScheduleId(), scheduleId)));
    }

    @Override
    public synchronized List<TimeZone> getTimeZonesForDoor(String doorId) {
        return list(timeZones(doorId));
    }

    /**
     * Counts the door's time zones that hold on at least one weekday.
     */
    @Override
    public synchronized Long countNonEmptyTimezones(String doorId) {
        // A null weekday set counts as empty.
        return timeZones(doorId).filter(z -> z.getWeekDays() != null && !z.getWeekDays().isEmpty()).count();
    }

    @Override
    public synchronized List<AccessPointMode> getAccessPointModesByDoorAndScheduleId(String doorId,
            String scheduleId) {
        return list(accessPointModes(doorId).filter(m -> Objects.equals(m.getScheduleId(), scheduleId)));
    }

    @Override
    public synchronized List<AccessPointMode> getAccessPointModesByDoorAndScheduleIds(String doorId,
            Set<String> scheduleIds) {
        return list(accessPointModes(doorId).filter(m -> scheduleIds.contains(m.getScheduleId())));
    }

    @Override
    public synchronized List<AccessPointMode> getAccessPointModesByDoorId(String doorId) {
        return list(accessPointModes(doorId));
    }

    @Override
    public synchronized AccessPointMode getAccessPointModeByDoorAndId(String middlewareDoorId,
            String accessPointModeId) {
        return accessPointModes(middlewareDoorId).filter(m -> Objects.equals(m.getId(), accessPointModeId))
                .findFirst().orElse(null);
    }

    /**
     * @return the lowest position from minPosition (1 when null) to maxPosition (no bound when
     *         null) that holds no user, or null when there is none
     */
    @Override
    public synchronized Integer getNextAvailablePosition(String doorId, Integer minPosition, Integer maxPosition) {
        // A null max means no bound and is passed as Integer.MAX_VALUE. Example: users at 1 and 2
        // with min null gives 3.
        List<Integer> positions = getNextAvailablePositions(doorId, 1, minPosition,
                maxPosition == null ? Integer.MAX_VALUE : maxPosition);
        return positions.isEmpty() ? null : positions.get(0);
    }

    /**
     * @return the highest position that holds a user, or null when the door holds none
     */
    @Override
    public synchronized Integer getMaxUserPosition(String doorId) {
        TreeMap<Integer, SargentUser> users = doorUsers(doorId);
        // The TreeMap's last key is the highest position.
        return users.isEmpty() ? null : users.lastKey();
    }

    /**
     * @return the lowest time zone position from 1 that no time zone of the door takes and that
     *         is not in the batch (positions already handed out but not yet saved; may be null)
     */
    @Override
    public synchronized Integer getNextAvailableTimeZonePosition(String doorId, List<Integer> batchUserList) {
        // Time zones without a position take no position.
        Set<Integer> taken = timeZones(doorId).map(TimeZone::getPosition).filter(Objects::nonNull)
                .collect(Collectors.toSet());
        if (batchUserList != null) {
            taken.addAll(batchUserList);
        }
        int position = FIRST_POSITION;
        // Example: zones at 1 and 2 with batch [3] gives 4. The set is finite, so the loop ends
        // and the result is never null.
        while (taken.contains(position)) {
            position++;
        }
        return position;
    }

    /**
     * @return the ids of the users with an authorization on the schedule at the door
     */
    @Override
    public synchronized Set<String> getUsersForScheduleAndDoor(String doorId, String scheduleId) {
        // The LinkedHashSet keeps the order in which authorizations are met and drops duplicate
        // user ids.
        return authorizations(doorId).filter(a -> Objects.equals(a.getScheduleId(), scheduleId))
                .map(Authorization::getUserId).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public synchronized void deleteTimeZones(List<TimeZone> zones) {
        // Matching uses TimeZone's equals.
        timeZones.removeIf(zones::contains);
    }

    @Override
    public synchronized void saveTimeZones(List<TimeZone> zones) {
        for (TimeZone zone : zones) {
            // A zone already stored by equals is skipped, so saving it twice adds nothing, and the
            // stored object is not replaced by the new one.
            if (!timeZones.contains(zone)) {
                timeZones.add(zone);
            }
        }
    }

    @Override
    public synchronized void deleteUsersByDoor(String doorId) {
        // Drops the door's whole position map; the next saveUser for the door makes a new one.
        usersByDoor.remove(doorId);
    }

    @Override
    public synchronized void deleteAuthorizationsByDoor(String doorId) {
        authorizations.removeIf(a -> Objects.equals(a.getDoorId(), doorId));
    }

    @Override
    public synchronized void deleteAccessPointModesByDoor(String doorId) {
        accessPointModes.removeIf(m -> Objects.equals(m.getDoorId(), doorId));
    }

    @Override
    public synchronized void deleteTimeZonesByDoor(String doorId) {
        timeZones.removeIf(z -> Objects.equals(z.getDoorId(), doorId));
    }

    @Override
    public synchronized List<String> getAuthorizationIdsByScheduleAndDoor(String doorId, String scheduleId) {
        return list(authorizations(doorId).filter(a -> Objects.equals(a.getScheduleId(), scheduleId))
                .map(Authorization::getId));
    }

    @Override
    public synchronized List<String> getAuthorizationIdsOfGivenTypeByScheduleAndDoor(String doorId,
            String scheduleId, AuthorizationType[] authorizationTypes) {
        // Types are matched through the list's contains, so an empty array matches nothing.
        List<AuthorizationType> types = Arrays.asList(authorizationTypes);
        return list(authorizations(doorId)
                .filter(a -> Objects.equals(a.getScheduleId(), scheduleId) && types.contains(a.getType()))
                .map(Authorization::getId));
    }

    /**
     * Stores the authorization, replacing one with the same door and id.
     */
    @Override
    public synchronized Authorization saveAuthorization(Authorization authorization) {
        // Without a description, replace never throws: an authorization with a new door and id is
        // simply added.
        return replace(authorizations, sameAuthorization(authorization), authorization, null);
    }

    @Override
    public synchronized void deleteAuthorization(Authorization authorization) {
        authorizations.removeIf(sameAuthorization(authorization));
    }

    /**
     * @throws IllegalStateException when another user already holds the user's position
     */
    @Override
    public synchronized SargentUser saveUser(SargentUser user) {
        // doorUsers gives an empty map for a new door, so the slot reads as free.
        SargentUser stored = doorUsers(user.getMiddlewareDoorId()).get(user.getPosition());
        // This compares identity. Saving the same object again is allowed, but a different object
        // for an occupied slot throws, even an equal one.
        if (stored != null && stored != user) {
            throw new IllegalStateException("Position " + user.getPosition() + " on door "
                    + user.getMiddlewareDoorId() + " already holds user " + stored.getUserId());
        }
        // computeIfAbsent creates the door's map on first save, unlike doorUsers, whose empty map
        // is never kept.
        usersByDoor.computeIfAbsent(user.getMiddlewareDoorId(), door -> new TreeMap<>()).put(user.getPosition(),
                user);
        return user;
    }

    /**
     * @throws IllegalStateException when the door holds no user at the user's position
     */
    @Override
    public synchronized SargentUser updateUser(SargentUser user) {
        TreeMap<Integer, SargentUser> users = doorUsers(user.getMiddlewareDoorId());
        // Unlike saveUser, the slot must already be taken. The new object then replaces whatever
        // user is there, without comparing user ids.
        if (!users.containsKey(user.getPosition())) {
            throw new IllegalStateException("No user at position " + user.getPosition() + " on door "
                    + user.getMiddlewareDoorId());
        }
        users.put(user.getPosition(), user);
        return user;
    }

    @Override
    public synchronized void saveUsers(Collection<SargentUser> restUsers) {
        for (SargentUser user : restUsers) {
            // Users are saved one by one, so a conflict stops the loop and leaves the earlier
            // users stored.
            saveUser(user);
        }
    }

    /**
     * Stores the mode, replacing one with the same door and id.
     */
    @Override
    public synchronized AccessPointMode saveAccessPointMode(AccessPointMode accessPointMode) {
        return replace(accessPointModes, sameMode(accessPointMode), accessPointMode, null);
    }

    @Override
    public synchronized void deleteAccessPointMode(AccessPointMode accessPointMode) {
        accessPointModes.removeIf(sameMode(accessPointMode));
    }

    @Override
    public synchronized boolean isUserInWakeupAuthorization(SargentUser user, String doorId) {
        return authorizations(doorId).anyMatch(
                a -> Objects.equals(a.getUserId(), user.getUserId()) && a.getType() == AuthorizationType.WAKEUP);
    }

    @Override
    public synchronized int getNumberOfCommUsers(String doorId) {
        return (int) users(doorId).filter(u -> u.getUserType() == UserType.USERTYPE_COMM).count();
    }

    /**
     * Counts the door's comm users, not marked DELETED, that hold one of the authorizations.
     */
    @Override
    public synchronized int getNumberOfActiveCommUsers(List<String> authorizationIds, String doorId) {
        // Example: with ids [A], one active comm user holding A at positions 1 and 2 counts 2,
        // because stored entries are counted, not user ids.
        return countActiveCommUsers(doorId, a -> authorizationIds.contains(a.getId()));
    }

    /**
     * Counts the door's comm users, not marked DELETED, that hold an authorization other than the
     * one given.
     */
    @Override
    public synchronized int getNumberOfActiveCommUsersForOtherAuthorizations(String authorizationId,
            String doorId) {
        // A null authorization id excludes only authorizations whose id is null.
        return countActiveCommUsers(doorId, a -> !Objects.equals(a.getId(), authorizationId));
    }

    @Override
    public synchronized List<Authorization> getAuthorizationByAccessPointAndIds(String middlewareDoorId,
            Collection<String> authorizationIds) {
        return list(authorizations(middlewareDoorId).filter(a -> authorizationIds.contains(a.getId())));
    }

    @Override
    public synchronized Set<AuthorizationType> getAuthorizationTypesForAccessPointByAuthorizationIds(
            String middlewareDoorId, List<String> authorizationIds) {
        // The EnumSet gives each type once, in enum order.
        return authorizations(middlewareDoorId).filter(a -> authorizationIds.contains(a.getId()))
                .map(Authorization::getType)
                .collect(Collectors.toCollection(() -> EnumSet.noneOf(AuthorizationType.class)));
    }

    /**
     * @return the positions, in rising order, of the door's time zones of the given schedules and
     *         mode
     */
    @Override
    public synchronized List<Integer> getTimezonePositionsBySchedules(String middlewareDoorId,
            List<String> scheduleIds, TimeZoneMode timeZoneMode) {
        // Zones without a position are dropped, and distinct plus sorted give each position once
        // in rising order. The mode is compared by identity, so a null mode matches zones that
        // have no mode.
        return list(timeZones(middlewareDoorId)
                .filter(z -> scheduleIds.contains(z.getScheduleId()) && z.getTimeZoneMode() == timeZoneMode)
                .map(TimeZone::getPosition).filter(Objects::nonNull).distinct().sorted());
    }

    @Override
    public synchronized void saveAuthorizations(List<Authorization> authorizationList) {
        for (Authorization authorization : authorizationList) {
            saveAuthorization(authorization);
        }
    }

    /**
     * The store is the only cache of a door's data here, so clearing it drops all the door holds:
     * users, authorizations, modes, time zones, use counts and prox descriptor table.
     */
    @Override
    public synchronized void clearAccessPointCache(String doorId) {
        // S2 doors stay, since they are kept by serial number rather than door id.
        deleteUsersByDoor(doorId);
        deleteAuthorizationsByDoor(doorId);
        deleteAccessPointModesByDoor(doorId);
        deleteTimeZonesByDoor(doorId);
        deleteUseCountByDoor(doorId);
        readerProxDescriptors.remove(doorId);
    }

    @Override
    public synchronized void deleteUseCount(String middlewareDoorId, String middlewareAuthId) {
        // Removes every use count of the door tied to that authorization, whatever the use count's
        // own id.
        useCounts.removeIf(c -> Objects.equals(c.getDoorId(), middlewareDoorId)
                && Objects.equals(c.getAuthorizationId(), middlewareAuthId));
    }

    /**
     * Stores the use count, replacing one with the same door and id.
     */
    @Override
    public synchronized UseCount saveUseCount(UseCount useCount) {
        // Matched by door and use count id, not by authorization id as in deleteUseCount.
        return replace(useCounts,
                c -> Objects.equals(c.getDoorId(), useCount.getDoorId()) && Objects.equals(c.getId(), useCount.getId()),
                useCount, null);
    }

    /**
     * Gives each stored user at the same door and position the user type of the one passed.
     */
    @Override
    public synchronized void updateUsersUserType(Collection<SargentUser> sargentUsers) {
        for (SargentUser user : sargentUsers) {
            // Changes the stored object in place. A passed user with no stored user at its door
            // and position is skipped.
            SargentUser stored = doorUsers(user.getMiddlewareDoorId()).get(user.getPosition());
            if (stored != null) {
                stored.setUserType(user.getUserType());
            }
        }
    }

    /**
     * @throws IllegalStateException when no authorization with that door and id is stored
     */
    @Override
    public synchronized Authorization updateAuthorization(Authorization authorization) {
        // With a description given, replace throws when nothing matches, with a message such as
        // "No authorization A on door D".
        return replace(authorizations, sameAuthorization(authorization), authorization,
                "authorization " + authorization.getId() + " on door " + authorization.getDoorId());
    }

    /**
     * @throws IllegalStateException when no mode with that door and id is stored
     */
    @Override
    public synchronized AccessPointMode updateAccessPointMode(AccessPointMode accessPointMode) {
        return replace(accessPointModes, sameMode(accessPointMode), accessPointMode,
                "access point mode " + accessPointMode.getId() + " on door " + accessPointMode.getDoorId());
    }

    @Override
    public synchronized Integer getUsersCount(String doorId) {
        // Gives 0 for a door with no users, never null.
        return doorUsers(doorId).size();
    }

    /**
     * Counts the door's time zones that carry a calendar.
     */
    @Override
    public synchronized Integer getCalendarsCount(String doorId) {
        return (int) timeZones(doorId).filter(z -> z.getCalendar() != null).count();
    }

    /**
     * @return up to count positions, in rising order from minPosition (1 when null) to
     *         maxPosition, that hold no user
     */
    @Override
    public synchronized List<Integer> getNextAvailablePositions(String doorId, int count, Integer minPosition,
            int maxPosition) {
        TreeMap<Integer, SargentUser> users = doorUsers(doorId);
        List<Integer> positions = new ArrayList<>();
        // The counter is a long because, with maxPosition at Integer.MAX_VALUE, an int would wrap
        // to a negative value instead of ending the loop. Example: users at 1, 2 and 4, min null,
        // max 10, count 2 gives [3, 5]. A min above the max gives an empty list.
        for (long position = minPosition == null ? FIRST_POSITION : minPosition; position <= maxPosition
                && positions.size() < count; position++) {
            if (!users.containsKey((int) position)) {
                positions.add((int) position);
            }
        }
        return positions;
    }

    @Override
    public synchronized void updateSargentUserSyncStatus(String doorId, Integer position, SargentUserStatus status) {
        // An empty position is ignored.
        SargentUser user = doorUsers(doorId).get(position);
        if (user != null) {
            user.setStatus(status);
        }
    }

    @Override
    public synchronized void updateSargentUserSyncStatus(String doorId, SargentUserStatus status) {
        // Sets the status on every user of the door, DELETED ones included.
        users(doorId).forEach(u -> u.setStatus(status));
    }

    /**
     * Counts the door's users holding an authorization there whose use count has the value.
     */
    @Override
    public synchronized Integer getUsersCountAccordingToUseCountValue(String doorId, Integer useCountValue) {
        // First step: the ids of the door's use counts with that value; a null value matches only
        // null values.
        Set<String> useCountIds = useCounts.stream()
                .filter(c -> Objects.equals(c.getDoorId(), doorId) && Objects.equals(c.getValue(), useCountValue))
                .map(UseCount::getId).collect(Collectors.toSet());
        // Second step: the ids of users whose authorization at the door points at one of those use
        // counts.
        Set<String> userIds = authorizations(doorId).filter(a -> useCountIds.contains(a.getUseCountId()))
                .map(Authorization::getUserId).collect(Collectors.toSet());
        // Third step: stored entries are counted, so one user id at two positions counts twice.
        return (int) users(doorId).filter(u -> userIds.contains(u.getUserId())).count();
    }

    @Override
    public synchronized void updateReaderProxDescriptor(ReaderProxDescriptor sargentReaderConfig) {
        readerProxDescriptors.put(sargentReaderConfig.getDoorId(), sargentReaderConfig);
    }

    @Override
    public synchronized ReaderProxDescriptor getReaderProxDescriptor(String doorId) {
        return readerProxDescriptors.get(doorId);
    }

    @Override
    public synchronized void deleteUseCountByDoor(String doorId) {
        useCounts.removeIf(c -> Objects.equals(c.getDoorId(), doorId));
    }

    /**
     * Links the use count to the authorization it was made for.
     */
    @Override
    public synchronized void updateUseCountInAuth(String doorId, String useCountId) {
        // Finds the use count by door and id, then the authorization it names on the same door. If
        // either is missing nothing changes, because a null result from map leaves the Optional
        // empty.
        useCounts.stream().filter(c -> Objects.equals(c.getDoorId(), doorId) && Objects.equals(c.getId(), useCountId))
                .findFirst().map(c -> getAuthorizationByDoorAndId(doorId, c.getAuthorizationId()))
                .ifPresent(a -> a.setUseCountId(useCountId));
    }

    /**
     * Deletes the door's users whose status has the given name (PENDING when null).
     */
    @Override
    public synchronized void deletePendingUsers(String doorId, String status) {
        // Status is compared by enum name, so the string must match a constant's name exactly.
        String statusName = status == null ? SargentUserStatus.PENDING.name() : status;
        // removeIf on the values view removes those entries from the map. For a door without users
        // it works on a throwaway map and has no effect.
        doorUsers(doorId).values()
                .removeIf(u -> u.getStatus() != null && u.getStatus().name().equals(statusName));
    }

    /**
     * @return the door's users in position order
     */
    @Override
    public synchronized List<SargentUser> getAllUsersForDoor(String doorId) {
        return list(users(doorId));
    }

    private TreeMap<Integer, SargentUser> doorUsers(String doorId) {
        TreeMap<Integer, SargentUser> users = usersByDoor.get(doorId);
        // A missing door yields a new empty map that is not stored, so reads see no users and
        // writes to it are lost.
        return users == null ? new TreeMap<>() : users;
    }

    private Stream<SargentUser> users(String doorId) {
        return doorUsers(doorId).values().stream();
    }

    private Stream<Authorization> authorizations(String doorId) {
        return authorizations.stream().filter(a -> Objects.equals(a.getDoorId(), doorId));
    }

    private Stream<AccessPointMode> accessPointModes(String doorId) {
        return accessPointModes.stream().filter(m -> Objects.equals(m.getDoorId(), doorId));
    }

    private Stream<TimeZone> timeZones(String doorId) {
        return timeZones.stream().filter(z -> Objects.equals(z.getDoorId(), doorId));
    }

    private int countActiveCommUsers(String doorId, Predicate<Authorization> authorizationFilter) {
        // Collects the ids of users holding a matching authorization, then counts the door's comm
        // user entries that are not DELETED and carry one of those ids.
        Set<String> userIds = authorizations(doorId).filter(authorizationFilter).map(Authorization::getUserId)
                .collect(Collectors.toSet());
        return (int) users(doorId).filter(u -> u.getUserType() == UserType.USERTYPE_COMM
                && u.getStatus() != SargentUserStatus.DELETED && userIds.contains(u.getUserId())).count();
    }

    private static Predicate<Authorization> sameAuthorization(Authorization authorization) {
        // A stored entity is identified by door id plus its own id; no other fields are compared.
        return a -> Objects.equals(a.getDoorId(), authorization.getDoorId())
                && Objects.equals(a.getId(), authorization.getId());
    }

    private static Predicate<AccessPointMode> sameMode(AccessPointMode mode) {
        return m -> Objects.equals(m.getDoorId(), mode.getDoorId()) && Objects.equals(m.getId(), mode.getId());
    }

    /**
     * Puts the item in place of the stored ones it matches. With a description, one must match,
     * else IllegalStateException names what was missing; without one, the item is added anyway.
     */
    private static <T> T replace(List<T> items, Predicate<T> same, T item, String mustExist) {
        // removeIf drops every match, so duplicates collapse into the new item. The item goes to
        // the end of the list, not into the old entry's place.
        if (!items.removeIf(same) && mustExist != null) {
            throw new IllegalStateException("No " + mustExist);
        }
        items.add(item);
        return item;
    }

    private static <T> List<T> list(Stream<T> stream) {
        // Returns a new mutable ArrayList on each call. Changing the list does not touch the
        // store, but its elements are the stored objects themselves.
        return stream.collect(Collectors.toCollection(ArrayList::new));
    }
}
