/*
 * Declares storage operations for per-door Sargent lock data: users held at numbered positions,
 * authorizations, access point modes, time zones, use counts and reader prox descriptors. Lookups,
 * counts and bulk deletes are mostly keyed by a door id string, while saves and updates take the
 * entity objects. Position helpers pick free user or time zone slots within a door.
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

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * A repository for Sargent data model.
 */
public interface SargentDataModelRepository {

    /**
     * Takes the door id first, then the user id.
     */
    public List<Authorization> getAuthorizationsByUserForDoor(String middlewareDoorId, String middlewareUserId);

    /**
     * Takes the set of user ids first, then the door id.
     */
    public List<Authorization> getAuthorizationsByUsersForDoor(Set<String> middlewareUserIds, String middlewareDoorId);

    /**
     * Both parameters are Strings with the user id first, the reverse of
     * getAuthorizationsByUserForDoor, so swapped arguments still compile.
     */
    public List<Authorization> getAuthorizationsByUsersForDoor(String middlewareUserId, String doorId);

    Authorization getAuthorizationByDoorAndId(String middlewareDoorId, String authorizationId);

    public List<SargentUser> getUsers(String middlewareDoorId, Set<String> middlewareUserIds);

    /**
     * The position is a boxed Integer here, while getUserIdByPosition and getUserByPosition take a
     * primitive int.
     */
    public void deleteUser(String middlewareDoorId, Integer userPosition);

    public String getUserIdByPosition(String doorId, int userPosition);

    public SargentUser getUserByPosition(String doorId, int userPosition);

    public List<SargentUser> getUsersById(String doorId, String userId);

    public List<SargentUser> getUsersInfo(String doorId, String userId);

    public boolean hasUser(String middlewareDoorId, String middlewareUserId);

    public boolean isCommUserExisting(String userId);

    public S2Door loadS2Door(SerialNumber serial);

    public List<TimeZone> getTimezonesBySchedulesForDoor(Set<String> scheduleIds, String doorId);

    public List<TimeZone> getTimeZonesForScheduleAndDoor(String doorId, String scheduleId);

    public List<TimeZone> getTimeZonesForDoor(String doorId);

    public Long countNonEmptyTimezones(String doorId);

    List<AccessPointMode> getAccessPointModesByDoorAndScheduleId(String doorId, String scheduleId);

    public List<AccessPointMode> getAccessPointModesByDoorAndScheduleIds(String doorId, Set<String> scheduleIds);

    public List<AccessPointMode> getAccessPointModesByDoorId(String doorId);

    AccessPointMode getAccessPointModeByDoorAndId(String middlewareDoorId, String accessPointModeId);

    /**
     * Both bounds are boxed Integers, unlike getNextAvailablePositions, whose maximum is a
     * primitive int and cannot be null.
     */
    public Integer getNextAvailablePosition(String doorId, Integer minPosition, Integer maxPosition);

    public Integer getMaxUserPosition(String doorId);

    public Integer getNextAvailableTimeZonePosition(String doorId, List<Integer> batchUserList);

    public Set<String> getUsersForScheduleAndDoor(String doorId, String scheduleId);

    /**
     * Accepts the same List<TimeZone> type that TimeZoneFactory.scheduleToTimeZones returns.
     */
    void deleteTimeZones(List<TimeZone> timeZones);

    void saveTimeZones(List<TimeZone> timeZones);

    /**
     * Door-wide deletes exist for users, authorizations, access point modes, time zones and,
     * further down, use counts.
     */
    void deleteUsersByDoor(String doorId);

    void deleteAuthorizationsByDoor(String doorId);

    void deleteAccessPointModesByDoor(String doorId);

    void deleteTimeZonesByDoor(String doorId);

    List<String> getAuthorizationIdsByScheduleAndDoor(String doorId, String scheduleId);

    /**
     * Same inputs as getAuthorizationIdsByScheduleAndDoor plus an array of AuthorizationType
     * values.
     */
    public List<String> getAuthorizationIdsOfGivenTypeByScheduleAndDoor(String doorId, String scheduleId,
            AuthorizationType[] authorizationTypes);

    Authorization saveAuthorization(Authorization authorization);

    void deleteAuthorization(Authorization authorization);

    SargentUser saveUser(SargentUser user);

    SargentUser updateUser(SargentUser user);

    void saveUsers(Collection<SargentUser> restUsers);

    AccessPointMode saveAccessPointMode(AccessPointMode accessPointMode);

    void deleteAccessPointMode(AccessPointMode accessPointMode);

    boolean isUserInWakeupAuthorization(SargentUser user, String doorId);

    int getNumberOfCommUsers(String doorId);

    int getNumberOfActiveCommUsers(List<String> authorizationIds, String doorId);

    int getNumberOfActiveCommUsersForOtherAuthorizations(String authorizationId, String doorId);

    List<Authorization> getAuthorizationByAccessPointAndIds(String middlewareDoorId,
            Collection<String> authorizationIds);

    Set<AuthorizationType> getAuthorizationTypesForAccessPointByAuthorizationIds(String middlewareDoorId,
            List<String> authorizationIds);

    /**
     * Adds a TimeZoneMode argument on top of the door and schedule ids.
     */
    List<Integer> getTimezonePositionsBySchedules(String middlewareDoorId, List<String> scheduleIds,
            TimeZoneMode timeZoneMode);

    void saveAuthorizations(List<Authorization> authorizationList);

    void clearAccessPointCache(String doorId);

    void deleteUseCount(String middlewareDoorId, String middlewareAuthId);

    UseCount saveUseCount(UseCount useCount);

    void updateUsersUserType(Collection<SargentUser> sargentUsers);

    Authorization updateAuthorization(Authorization authorization);

    AccessPointMode updateAccessPointMode(AccessPointMode accessPointMode);

    Integer getUsersCount(String doorId);

    Integer getCalendarsCount(String doorId);

    /**
     * Takes a count of positions wanted; the minimum may be null by type, the maximum may not.
     */
    List<Integer> getNextAvailablePositions(String doorId, int count, Integer minPosition, int maxPosition);

    /**
     * The two overloads differ only by the position argument.
     */
    void updateSargentUserSyncStatus(String doorId, Integer position, SargentUserStatus status);

    void updateSargentUserSyncStatus(String doorId, SargentUserStatus status);

    Integer getUsersCountAccordingToUseCountValue(String doorId, Integer useCountValue);

    /**
     * Takes only the descriptor, while the matching getter below is keyed by door id.
     */
    void updateReaderProxDescriptor(ReaderProxDescriptor sargentReaderConfig);

    ReaderProxDescriptor getReaderProxDescriptor(String doorId);

    void deleteUseCountByDoor(String doorId);

    void updateUseCountInAuth(String doorId, String useCountId);

    /**
     * The status is a plain String here, whereas updateSargentUserSyncStatus takes a
     * SargentUserStatus value.
     */
    void deletePendingUsers(String doorId, String status);

    List<SargentUser> getAllUsersForDoor(String doorId);

}
