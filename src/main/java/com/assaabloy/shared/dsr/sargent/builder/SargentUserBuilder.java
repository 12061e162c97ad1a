/*
 * Turns an internal User into a SargentUser for one door. build stores the firmware version, then
 * the first credential is copied as primary and an optional second one as auxiliary. Dates are
 * filled via SargentUserHelper, followed by the first user flag, time to live and cardholder id,
 * and the result is marked PENDING. A user with no credentials or more than two is rejected with
 * EntityException before any dates or flags are copied.
 */
package com.assaabloy.shared.dsr.sargent.builder;

import com.assaabloy.shared.dsr.exception.EntityException;
import com.assaabloy.shared.dsr.model.external.EntityType;
import com.assaabloy.shared.dsr.model.external.SargentUserStatus;
import com.assaabloy.shared.dsr.model.internal.Credential;
import com.assaabloy.shared.dsr.model.internal.User;
import com.assaabloy.shared.dsr.sargent.model.SargentUser;
import com.assaabloy.shared.dsr.sargent.util.SargentUserHelper;

import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds a Sargent User
 *
 */
public class SargentUserBuilder implements Builder<User, String, SargentUser> {

	private static final Logger LOGGER = LogManager.getLogger(SargentUserBuilder.class);
		
	/**
	 * Fixed for the builder's lifetime and used both as the SargentUser's door id and in the date
	 * update.
	 */
	private String middlewareDoorId;
	
	private String firmwareVersion;
	
	
	/**
	 * Constructor
	 * @param middlewareDoorId
	 */
	public SargentUserBuilder(String middlewareDoorId) {
		this.middlewareDoorId = middlewareDoorId;
	}
	
	@Override
	public SargentUser build(User user, String fwVersion) {
		// Kept on the instance, so it holds the version from the most recent build call.
		this.firmwareVersion = fwVersion;
		return buildSargentUser(user);
	}
	
	private SargentUser buildSargentUser(User user) {
		SargentUser sargentUser = new SargentUser(middlewareDoorId, user.getId());

		List<Credential> credentialList = user.getCredentials();
		
		// For example, one credential fills only the primary fields, two fill primary and
		// auxiliary, and three throw.
		if (credentialList == null || credentialList.isEmpty()) {
			throw new EntityException(EntityType.USER, user.getId(),
					"At least one credential required");
		} else if (credentialList.size() > 2) {
			throw new EntityException(EntityType.USER, user.getId(),
					"Too many credentials for User");
		} else {
			
			Iterator<Credential> credentialsIterator = credentialList.iterator();
			// List order decides which credential is primary. The size checks above guarantee this
			// first next() has an element.
			Credential primaryCredential = credentialsIterator.next();
			sargentUser.setPrimaryCredentialFormat(primaryCredential.getFormat());
			sargentUser.setPrimaryCredentialValue(primaryCredential.getCredentialValueAsString());
			sargentUser.setPrimaryFacilityCode(primaryCredential.getFacilityCode());
			if (credentialsIterator.hasNext()) {
				Credential auxCredential = credentialsIterator.next();
				sargentUser.setAuxCredentialFormat(auxCredential.getFormat());
				sargentUser.setAuxCredentialValue(auxCredential.getCredentialValueAsString());
				sargentUser.setAuxFacilityCode(auxCredential.getFacilityCode());
			}
			
			// Runs after the credentials are set and receives the same firmware version and door
			// id.
			SargentUserHelper.updateDateInSargentUser(user, sargentUser, firmwareVersion, middlewareDoorId);
			
			// Only the first flag is kept. A null or empty list leaves the flag unset.
			if (user.getUserFlags() != null && !user.getUserFlags().isEmpty()) {
				sargentUser.setUserFlag(user.getUserFlags().get(0));
			}
			
			sargentUser.setTimeToLiveInSeconds(user.getTimeToLiveInSeconds());
			sargentUser.setCardholderId(user.getCardholderId());
			// Every successfully built user starts as PENDING.
			sargentUser.setStatus(SargentUserStatus.PENDING);
		}
		return sargentUser;
	}
}
