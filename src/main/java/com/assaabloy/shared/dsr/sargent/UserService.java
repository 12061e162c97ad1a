/*
 * Declares the per-door user operations. Users are placed at free positions through each door's
 * UserPositionHelper, and their credentials are copied onto the stored user. Magnetic track 2
 * users are routed as the CustomMagReaderFlag says, and users are marked or deleted when a door is
 * cleaned. The three add methods differ in how they treat an existing id: addUser refuses it,
 * addUsers replaces pending duplicates, and addSargentUser does not check. A caller picks
 * addSargentUser only where duplicates are already ruled out.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.exception.DoorCommunicationException;
import com.assaabloy.shared.dsr.model.dto.UserDto;
import com.assaabloy.shared.dsr.model.internal.User;
import com.assaabloy.shared.dsr.sargent.helper.position.UserPositionHelper;
import com.assaabloy.shared.dsr.sargent.model.CustomMagReaderFlag;
import com.assaabloy.shared.dsr.sargent.model.SargentUser;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumber;

import java.util.List;

/**
 * The users stored for each lock: adding them at free positions, their credentials, and clean-up.
 */
public interface UserService {

    /**
     * @return the configured custom magnetic reader flag, MAG when unset or unknown
     */
    CustomMagReaderFlag getMagneticReaderValue();

    /**
     * @return the position helper of the door, made on first use
     */
    UserPositionHelper userPositionHelper(String middleWareDoorId);

    /**
     * Adds one user, refusing an id the door already holds.
     */
    void addUser(User user, String middlewareDoorId, SerialNumber serialNumber)
            throws UnsupportedOperationException, DoorCommunicationException;

    /**
     * Adds many users, replacing pending duplicates and routing magnetic track 2 users by the
     * custom reader flag.
     */
    void addUsers(List<UserDto> users, String doorId, SerialNumber serialNumber);

    /**
     * Adds one user at the next free position without a duplicate check.
     */
    SargentUser addSargentUser(String middlewareDoorId, User user, SerialNumber serialNumber);

    /**
     * Copies the user's one or two credentials onto the stored user.
     */
    void setUserCredentials(SargentUser sargentUser, User user);

    /**
     * Adds a magnetic track 2 user as the custom reader flag says.
     */
    void handleCustomRequestToAddUser(CustomMagReaderFlag flag, String middlewareDoorId, User user,
            SerialNumber serialNumber);

    /**
     * Removes the position helper kept for this access point; as userPositionHelper says, the next
     * request for it makes a new one.
     */
    void removeUserpositionHelper(String accesspointId);

    /**
     * Removes the kept position helpers of every door at once.
     */
    void removeAllUserpositionHelper();

    /**
     * Marks every user of the door DELETED.
     */
    void cleanUsers(String middlewareDoorId);

    /**
     * Deletes the door's users that are in the given status.
     */
    void deletePendingUsers(String middlewareDoorId, String status);
}
