/*
 * Adds users to a door's stored Sargent data model, one at a time or as a batch, and gives each a
 * slot position on the door. Each add path first sets the default comm user position from
 * UpdateUserTimeZoneCommands, reserves positions from the door's UserPositionHelper, builds a
 * SargentUser with the door firmware, saves it through the sequential modification handler and
 * only then commits the position. One UserPositionHelper per door id is cached in a shared map; it
 * is created on first use from the repository user limit and refreshed on later lookups. A
 * configurable reader flag decides whether magnetic-track users are stored also, or instead, as CS
 * card users.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.dao.DAOException;
import com.assaabloy.shared.dsr.exception.AccessPointDataLimitExceededException;
import com.assaabloy.shared.dsr.exception.DoorCommunicationException;
import com.assaabloy.shared.dsr.exception.DuplicateIdentityException;
import com.assaabloy.shared.dsr.exception.EntityException;
import com.assaabloy.shared.dsr.exception.FirmwareException;
import com.assaabloy.shared.dsr.model.dto.UserDto;
import com.assaabloy.shared.dsr.model.external.EntityType;
import com.assaabloy.shared.dsr.model.external.SargentUserStatus;
import com.assaabloy.shared.dsr.model.internal.Credential;
import com.assaabloy.shared.dsr.model.internal.CredentialFormat;
import com.assaabloy.shared.dsr.model.internal.CredentialValue;
import com.assaabloy.shared.dsr.model.internal.User;
import com.assaabloy.shared.dsr.modules.DoorRepository;
import com.assaabloy.shared.dsr.sargent.builder.Builder;
import com.assaabloy.shared.dsr.sargent.builder.SargentUserBuilder;
import com.assaabloy.shared.dsr.sargent.helper.position.UserPositionHelper;
import com.assaabloy.shared.dsr.sargent.model.CustomMagReaderFlag;
import com.assaabloy.shared.dsr.sargent.model.SargentUser;
import com.assaabloy.shared.dsr.sargent.r3.FIRMWARE;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumber;
import com.assaabloy.shared.dsr.sargent.repository.SargentDataModelRepository;
import com.assaabloy.shared.dsr.sargent.synchronize.SargentSequentialDataModificationHandler;
import com.assaabloy.shared.dsr.util.DsrProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserServiceImpl implements UserService {
    private DoorRepository doorRepository;

	/**
	 * Cache keyed by door id. Entries stay until removeUserpositionHelper or
	 * removeAllUserpositionHelper drops them, and the next lookup then rebuilds one from the
	 * repository limit. userPositionHelper reads and fills it under synchronization, while the
	 * removal methods use the map directly.
	 */
	Map<String, UserPositionHelper> userPositionsHelpers = new ConcurrentHashMap<String, UserPositionHelper>();
    private SargentDataModelRepository sargentDataModelRepository;
    private SargentSequentialDataModificationHandler sargentSequentialDataModificationHandler;
    private static final Logger LOGGER = LogManager.getLogger(UserServiceImpl.class);
    private DsrProperties dsrProperties;
    public UserServiceImpl(SargentDataModelRepository sargentDataModelRepository, SargentSequentialDataModificationHandler sargentSequentialDataModificationHandler, DsrProperties dsrProperties, DoorRepository doorRepository){
    	this.sargentDataModelRepository = sargentDataModelRepository;
    	this.sargentSequentialDataModificationHandler = sargentSequentialDataModificationHandler;
        this.dsrProperties = dsrProperties;
        this.doorRepository = doorRepository;
    }
    
    @Override
    public CustomMagReaderFlag getMagneticReaderValue(){
        // The property default and the null fallback below both give MAG, so an unset value, or
        // one that valueToEnum maps to null, behaves as plain magnetic mode.
        String bbValue = this.dsrProperties.getProperty("dsr.custom.magnetic.reader.value", "MAG");
        CustomMagReaderFlag blackBoardFlag = CustomMagReaderFlag.valueToEnum(bbValue);
        if (null == blackBoardFlag) {
            blackBoardFlag = CustomMagReaderFlag.MAG;
        }
        return blackBoardFlag;
    }
    
    public String getFirmwareVersion(String middlewareDoorId){
    	// Reads through to the repository on every call, so a batch add makes one lookup per user.
    	return doorRepository.getDoorById(middlewareDoorId).getDoorFirmware();
    }

	public void addSargentUsers(String middlewareDoorId, List<User> users, SerialNumber serialNumber) {
		Builder<User, String, SargentUser> sargentUserBuilder = new SargentUserBuilder(middlewareDoorId);
        List<SargentUser> sargentUsers = new ArrayList<>();
        
		// Like every add path, this sets the helper's default comm position before any position is
		// reserved; the value comes from a fresh UpdateUserTimeZoneCommands built for this door's
		// firmware manufacturer.
		this.userPositionHelper(middlewareDoorId).setDefaultCommUserPosition(this.updateUserTimeZoneCommands(middlewareDoorId, serialNumber).getDefaultCommUserPosition());
        
        // Used only in the overflow message below; each userPositionHelper call may also refresh
        // this limit.
        Integer maxUsers = userPositionHelper(middlewareDoorId).getMaxUsersSupportedByDoor();
        LOGGER.info("maxUsers in addSargentUsers : {}", maxUsers);
       
        // Asks for one position per user up front; if fewer come back, the loop throws at the
        // first user left without one. For example, 5 users with 3 free positions fails on the
        // fourth user, before anything is saved.
        Iterator<Integer> positions = this.userPositionHelper(middlewareDoorId).getNextAvailableUserPositions(users.size()).iterator();
        for(User user : users){
            SargentUser sargentUser = sargentUserBuilder.build(user, getFirmwareVersion(middlewareDoorId));
            
            if(positions.hasNext()){
                sargentUser.setPosition(positions.next());
                sargentUsers.add(sargentUser);

                if(LOGGER.isDebugEnabled()){
                    LOGGER.debug("BULK_ADD_USER addSargentUser userId: " + sargentUser.getUserId() + " Door: " + middlewareDoorId);
                }
            }else{
                String cause = "The maximum number of users (" +maxUsers+") has been reached.  Please delete excess users and reload the lock.";
                throw new AccessPointDataLimitExceededException(middlewareDoorId, cause);
            }

        }
        // This is one save for the whole batch, reached only if every user got a position. The
        // positions are committed after it, so a batch that overflows or fails to save commits none.
        sargentSequentialDataModificationHandler.saveUsers(sargentUsers);
        for (SargentUser sargentUser : sargentUsers) {
            this.userPositionHelper(middlewareDoorId).commitCurrentUserPositionInDB(sargentUser.getPosition(), sargentUser.getUserId());
        }
	}
	
	/**
	 * Builds a new command object on each call and resolves the manufacturer from the door
	 * firmware through the serial number; callers read only getDefaultCommUserPosition from it.
	 */
	private UpdateUserTimeZoneCommands updateUserTimeZoneCommands(String middlewareDoorId, SerialNumber serialNumber){
		String doorFirmware = this.doorRepository.getDoorById(middlewareDoorId).getDoorFirmware();
		SerialNumber.TargetCompany targetCompany = serialNumber.firmwareManufacturer(doorFirmware);
		return new UpdateUserTimeZoneCommands(sargentDataModelRepository, new AccessPointModeHandler(sargentDataModelRepository, middlewareDoorId), middlewareDoorId, targetCompany);
	}

    @Override
    public synchronized UserPositionHelper userPositionHelper(String middleWareDoorId){
        UserPositionHelper helper = null;
        if((helper = userPositionsHelpers.get(middleWareDoorId)) == null){
            
            String userLimit = doorRepository.getUserLimit(middleWareDoorId);
            // First creation uses 2400 when the door has no stored limit.
            Integer maxUsers = ( userLimit == null)?  2400 : Integer.parseInt(userLimit);
            LOGGER.info(" maxUsers :{} ", maxUsers);
            helper = new UserPositionHelper(sargentDataModelRepository, middleWareDoorId, maxUsers);
            LOGGER.info("MaxUsers for helper initially : {} ", helper.getMaxUsersSupportedByDoor());
            userPositionsHelpers.put(middleWareDoorId, helper);
            
        }else{
            // Each later lookup reads the firmware and limit again, so a door now on firmware
            // valid for system config gets the new limit without the helper being rebuilt.
            String firmware = this.getFirmwareVersion(middleWareDoorId);
            try{
	            if(FIRMWARE.isValidFirmwareForSystemConfig(firmware)){
	            	String userLimit = doorRepository.getUserLimit(middleWareDoorId);
	            	// Example: a first lookup with no stored limit gives 2400; a later lookup on
	            	// system-config firmware, still with no limit, raises it to 10000. On other
	            	// firmware the earlier value stays.
	            	Integer maxUsers = ( userLimit == null)?  10000 : Integer.parseInt(userLimit);
	            	LOGGER.info(" maxUsers :{} ", maxUsers);
	            
	                helper.setMaxUsersSupportedByDoor(maxUsers);
	                LOGGER.info("MaxUsers for helper : {} ", helper.getMaxUsersSupportedByDoor());
	            }
            }catch(FirmwareException|NumberFormatException e){
	            	LOGGER.info(" Exception while calculating the maxUsers for accesspoint id : {}", middleWareDoorId);
	            }
        }
        return helper;
    }

	@Override
	public void addUser(User user, String middlewareDoorId, SerialNumber serialNumber)
			throws UnsupportedOperationException, DoorCommunicationException {
		Builder<User, String, SargentUser> sargentUserBuilder = new SargentUserBuilder(middlewareDoorId);
        // Rejects a user id already stored for this door before any position is reserved;
        // addSargentUser makes no such check.
        if(sargentDataModelRepository.hasUser(middlewareDoorId, user.getId())){
            throw new DuplicateIdentityException(user.getId(), EntityType.USER);
        }
		
		this.userPositionHelper(middlewareDoorId).setDefaultCommUserPosition(this.updateUserTimeZoneCommands(middlewareDoorId, serialNumber).getDefaultCommUserPosition());
        
        int position;
        try{
            // A DAOException from the helper is reported as the door being full.
            position = this.userPositionHelper(middlewareDoorId).getNextAvailableUserPosition();//generate position here
        }catch(DAOException e){
            String cause = "Could not find an available position for new user ID : " + user.getId() + " in the access point.";
            throw new AccessPointDataLimitExceededException(middlewareDoorId, cause);
        }
        SargentUser sargentUser  = sargentUserBuilder.build(user, getFirmwareVersion(middlewareDoorId));
        sargentUser.setPosition(position);
		// The save comes before the commit, so a failed save leaves the position uncommitted.
		sargentSequentialDataModificationHandler.saveUser(sargentUser);
        this.userPositionHelper(middlewareDoorId).commitCurrentUserPositionInDB(sargentUser.getPosition(), user.getId());
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("Adding addUser userId: " + sargentUser.getUserId() + " Door: " + middlewareDoorId);
        }
	}

	/**
	 * Checks each DTO, sends it either into the batch or straight to a custom-reader add, and
	 * finally passes the batch to addSargentUsers. Custom-reader users are saved as they are
	 * reached, so an exception on a later DTO leaves those saved while the batch is never saved.
	 */
	@Override
	public void addUsers(List<UserDto> arrayListDto, String doorId, SerialNumber serialNumber) {
		LOGGER.debug("BULK_ADD_USER command executing for lock {}", doorId);
        List<User> users = new ArrayList<User>();
        for (UserDto dto : arrayListDto){
            
            User user = dto.getUser();
            
            // DTOs with no user are logged and skipped, not rejected.
            if(user == null){
                LOGGER.debug("BULK_ADD_COMMAND is being skipped for user id {} as user associated with this id is null.", dto.getId());
                continue;
            }else{
            	// An existing user id is allowed only while its stored records are PENDING; those
            	// records are deleted by position, and delete failures are logged and ignored. The
            	// first non-PENDING record throws DuplicateIdentityException, after any PENDING
            	// deletes already made in this call.
            	if(sargentDataModelRepository.hasUser(doorId, user.getId())) {
            		List<SargentUser> sargentUsers = sargentDataModelRepository.getUsersById(doorId, user.getId());
            		for(SargentUser sargentUser : sargentUsers){
	            		if(SargentUserStatus.PENDING.equals(sargentUser.getStatus())){
	            			LOGGER.warn("User " + user.getId() + " is already added to AccessPoint + " + doorId + " with state PENDING, so deleting");
	            			try{
	            				sargentDataModelRepository.deleteUser(doorId, sargentUser.getPosition());
	            			}catch(Exception e){
	            				LOGGER.warn("User Exception " + user.getId() + " ignoring exception while removing users");
	            			}
	            		} else {
	            		
	            			LOGGER.warn("User " + user.getId() + " is already added to AccessPoint + " + doorId);
	                    	throw new DuplicateIdentityException(user.getId(), EntityType.USER);
	                    }
            		}
            	}
            }
            // The flag is read from properties again for each DTO. In MAG mode a user joins the
            // batch without the credential-count check below.
            CustomMagReaderFlag blackBoardFlag = this.getMagneticReaderValue();
            if (CustomMagReaderFlag.MAG.equals(blackBoardFlag)) {
                users.add(user);
            } else {
                List<Credential> credentialList = user.getCredentials();
                // Same rule as setUserCredentials: one or two credentials.
                if((credentialList == null || credentialList.isEmpty())){
                            throw new EntityException(EntityType.USER, user.getId(), "At least one credential required");
                }else if (credentialList.size() > 2){
                    throw new EntityException(EntityType.USER, user.getId(), "Too many credentials for User");
                }
    
                Iterator<Credential> credentialsIterator = credentialList.iterator();
                Credential primaryCredential = credentialsIterator.next();
                // Only the first credential's format picks the route. A MAGNETIC_TRACK_2 primary
                // goes to handleCustomRequestToAddUser and is added at once, outside the batch;
                // any other format joins the batch.
                if(primaryCredential.getFormat().equals(CredentialFormat.MAGNETIC_TRACK_2)){
                    handleCustomRequestToAddUser(blackBoardFlag, doorId, user, serialNumber);
                } else {
                    users.add(user);
                }
            }
        }
		this.addSargentUsers(doorId, users, serialNumber);
	}

	/**
	 * Same steps as addUser, minus the duplicate-id check, and returns the saved SargentUser. The
	 * custom-reader paths depend on this to store a second record for the same user id at another
	 * position.
	 */
	@Override
	public SargentUser addSargentUser(String middlewareDoorId, User user, SerialNumber serialNumber) {
		Builder<User, String, SargentUser> sargentUserBuilder = new SargentUserBuilder(middlewareDoorId);
        this.userPositionHelper(middlewareDoorId).setDefaultCommUserPosition(this.updateUserTimeZoneCommands(middlewareDoorId, serialNumber).getDefaultCommUserPosition());
        int position;
        try{
            position = this.userPositionHelper(middlewareDoorId).getNextAvailableUserPosition();//generate position here
        }catch(DAOException e){
            String cause = "Could not find an available position for new user ID : " + user.getId() + " in the access point.";
            throw new AccessPointDataLimitExceededException(middlewareDoorId, cause);
        }
        SargentUser sargentUser  = sargentUserBuilder.build(user, getFirmwareVersion(middlewareDoorId));
        sargentUser.setPosition(position);
		sargentSequentialDataModificationHandler.saveUser(sargentUser);
        this.userPositionHelper(middlewareDoorId).commitCurrentUserPositionInDB(sargentUser.getPosition(), user.getId());
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("Adding addSargentUser userId: " + sargentUser.getUserId() + " Door: " + middlewareDoorId);
        }
		return sargentUser;
	}
	
	/**
	 * Copies the first credential into the primary fields and the second, if present, into the aux
	 * fields. With a single credential the aux fields are reset to null and facility code 0, so an
	 * earlier aux value does not remain. None, or more than two, throws EntityException before
	 * anything changes.
	 */
	@Override
	public void setUserCredentials(SargentUser sargentUser, User user) {
		List<Credential> credentialList = user.getCredentials();
        if((credentialList == null || credentialList.isEmpty())){
                    throw new EntityException(EntityType.USER, user.getId(), "At least one credential required");
        }else if (credentialList.size() > 2){
            throw new EntityException(EntityType.USER, user.getId(), "Too many credentials for User");
        }

        /*User Credentials handling*/
        Iterator<Credential> credentialsIterator = credentialList.iterator();

        Credential primaryCredential = credentialsIterator.next();
        sargentUser.setPrimaryCredentialFormat(primaryCredential.getFormat());
        sargentUser.setPrimaryCredentialValue(primaryCredential.getCredentialValueAsString());
        sargentUser.setPrimaryFacilityCode(primaryCredential.getFacilityCode());
        if(credentialsIterator.hasNext()){
            Credential auxCredential = credentialsIterator.next();
            sargentUser.setAuxCredentialFormat(auxCredential.getFormat());
            sargentUser.setAuxCredentialValue(auxCredential.getCredentialValueAsString());
            sargentUser.setAuxFacilityCode(auxCredential.getFacilityCode());
        }else{
            sargentUser.setAuxCredentialFormat(null);
            sargentUser.setAuxCredentialValue(null);
            sargentUser.setAuxFacilityCode(0);
        }	
	}
    /* This method handles the custom card reader based on the given 
	 * blackboard flag.
	 */
	@Override
    public void handleCustomRequestToAddUser(CustomMagReaderFlag flag, String middlewareDoorId, User user, SerialNumber serialNumber) {
        // CSCARD stores only a CS card copy of the user; MAG_AND_CSCARD stores the original and
        // the copy. MAG and any other flag add nothing here.
        if (LOGGER.isDebugEnabled()){
            LOGGER.debug("Adding user with reader flag" + flag + ": " + middlewareDoorId);
        }
        switch(flag){
            case CSCARD:
                addUserWithCSCardFormat(middlewareDoorId, user, serialNumber);
            break;
            case MAG_AND_CSCARD:
                addUserForBothMagAndCSCard(middlewareDoorId, user, serialNumber);
            break;
            default:
            break;
        }
    }
   
    /**
     * Converts the user, then adds it through addSargentUser, which takes a new position.
     */
    private void addUserWithCSCardFormat(String middleWareDoorId, User user, SerialNumber serialNumber){
        User csCredentialUser = getCSCardUserFromMagUser(user);
        addSargentUser(middleWareDoorId, csCredentialUser, serialNumber);
    }

    /**
     * Builds a new credential in CS_CARD format, copying the facility code, the ordinal and
     * whichever of the int and string values is set; the source credential stays unchanged. The
     * source needs a non-null value object.
     */
    private Credential convertCredentialTypeToCSCard(Credential credential){
        Credential newCredential = new Credential();
        
        newCredential.setFacilityCode(credential.getFacilityCode());
        newCredential.setFormat(CredentialFormat.CS_CARD);
        newCredential.setOrdinal(credential.getOrdinal());

        CredentialValue credentialValue = new CredentialValue(); 
        if(credential.getValue().getIntValue()!=null){
            credentialValue.setIntValue(credential.getValue().getIntValue());
        }
        if(credential.getValue().getStringValue()!=null){
            credentialValue.setStringValue(credential.getValue().getStringValue());
        }   
        newCredential.setValue(credentialValue);
        return newCredential;
    }

    private User getCSCardUserFromMagUser(User user){

        List<Credential> credentialList = user.getCredentials();
        // The copy keeps the same user id, flags and validity, so with MAG_AND_CSCARD the door
        // ends up with two records for one id.
        User csCardUser = new User(user.getId());
        csCardUser.getUserFlags().addAll(user.getUserFlags());
        Iterator<Credential> credentialsIterator = credentialList.iterator();
        // Needs at least one credential. Only the primary is converted; the aux credential is
        // added as the same object, and any credentials past the second are dropped.
        Credential primaryCredential = credentialsIterator.next();
        csCardUser.addCredential(convertCredentialTypeToCSCard(primaryCredential));

        if(credentialsIterator.hasNext()){
            Credential auxCredential = credentialsIterator.next();
            csCardUser.addCredential(auxCredential);
        }
        csCardUser.setValidity(user.getValidity());
        return csCardUser;
    }

    /*add users for both type of reader mag and cs card*/
    private void addUserForBothMagAndCSCard(String middleWareDoorId, User user, SerialNumber serialNumber){
        // Two addSargentUser calls, each taking its own position; if the second one fails, the
        // first stays saved.
        addSargentUser(middleWareDoorId, user, serialNumber);
        addUserWithCSCardFormat(middleWareDoorId, user, serialNumber);
    }
    
    @Override
    public void removeUserpositionHelper(String accesspointId) {
        // The next userPositionHelper call for this door builds a fresh helper from the repository
        // limit.
        userPositionsHelpers.remove(accesspointId);
    }
    
    @Override
    public void removeAllUserpositionHelper() {
        userPositionsHelpers.clear();
    }
    
    
    @Override
    public void cleanUsers(String middlewareDoorId){
    	// Sets the door's user sync status to DELETED through the repository; position helpers are
    	// left as they are.
    	sargentDataModelRepository.updateSargentUserSyncStatus(middlewareDoorId, SargentUserStatus.DELETED);
    }
    
    @Override
    public void deletePendingUsers(String middlewareDoorId, String status){
    	// Passes the status string unchanged to the repository.
    	sargentDataModelRepository.deletePendingUsers(middlewareDoorId, status);
    }
}
