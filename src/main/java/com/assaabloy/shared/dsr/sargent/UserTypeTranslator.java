/*
 * Maps a user's authorization types and optional flag to the single Sargent UserType stored on the
 * lock, and also offers a list form for flags on their own. The public set method starts from the
 * flag's type, rejects WAKEUP combined with any other type, then folds each authorization type
 * into the running type through the private per-type rules, which keep some earlier types and
 * replace others. The UAPM rule also depends on a unified-mode property and on the firmware
 * manufacturer.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.exception.BadParameterException;
import com.assaabloy.shared.dsr.model.internal.AuthorizationType;
import com.assaabloy.shared.dsr.model.internal.UserFlag;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumber;
import com.assaabloy.shared.dsr.sargent.r3.generated.UserType;
import com.assaabloy.shared.dsr.util.DsrProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class UserTypeTranslator {
	/**
	 * Applies one authorization type to the type built so far, which is null when there is none
	 * yet, and returns the replacement; each case lists which existing types survive.
	 */
	private static UserType translate(AuthorizationType authorizationType, UserType sargentUserType, SerialNumber.TargetCompany firmwareManufacturer) {
        String PROP_DSR_P11_SX_DOUBLESWIPE = "dsr.FWUnifiedMode";
        // A new properties object is created on every call, but it is read only in the UAPM case,
        // where it defaults to false.
        DsrProperties properties = new DsrProperties();
		UserType newUserType = null;
        switch (authorizationType) {
            case ACCESS_OVERRIDE_DEADBOLT:
            	newUserType = UserType.USERTYPE_SUPERVISOR;
                if (sargentUserType != null) {
                    // SUSPENDED is the only type that survives the override; any other type
                    // becomes SUPERVISOR.
                    if (sargentUserType == UserType.USERTYPE_SUSPENDED) {
                        newUserType = sargentUserType;
                    } else {
                        newUserType = UserType.USERTYPE_SUPERVISOR;
                    }
                }
                break;
            case UAPM:
            	boolean isSxDoubleSwipeEnabled = properties.getBoolean(PROP_DSR_P11_SX_DOUBLESWIPE, false);
                // Example: Sargent firmware with unified mode off gives PASSAGE, while another
                // manufacturer, or unified mode on, gives USER. An existing PASSAGE, SUPERVISOR or
                // SUSPENDED is kept.
                newUserType = (SerialNumber.TargetCompany.SARGENT.equals(firmwareManufacturer) && !isSxDoubleSwipeEnabled) ? UserType.USERTYPE_PASSAGE : UserType.USERTYPE_USER;
                if (sargentUserType != null) {
                    switch (sargentUserType) {
                        case USERTYPE_PASSAGE:
                        case USERTYPE_SUPERVISOR:
                        case USERTYPE_SUSPENDED:
                        	newUserType = sargentUserType;
                            break;
	                    default:
	                    	newUserType = (SerialNumber.TargetCompany.SARGENT.equals(firmwareManufacturer) && !isSxDoubleSwipeEnabled) ? UserType.USERTYPE_PASSAGE : UserType.USERTYPE_USER;
	                        break;
                    }
                }
                break;
            case ACCESS:
            	newUserType = UserType.USERTYPE_USER;
                if (sargentUserType != null) {
                    switch (sargentUserType) {
                        case USERTYPE_PASSAGE:
                        case USERTYPE_SUPERVISOR:
                        case USERTYPE_SUSPENDED:
                        case USERTYPE_USER:
                        case USERTYPE_EXTENDED:
                        	newUserType = sargentUserType;
                            break;
                        default:
                        	// Types not listed here, such as ONETIME or COMM, fall back to USER.
                        	newUserType = UserType.USERTYPE_USER;
                            break;
                    }
                }
                break;
            case WAKEUP:
                // Only SUSPENDED survives; anything else, null included, becomes COMM.
                if (UserType.USERTYPE_SUSPENDED.equals(sargentUserType)) {
                	newUserType = UserType.USERTYPE_SUSPENDED;
                } else {
                	newUserType = UserType.USERTYPE_COMM;
                }
                break;
            case LIMITED_USE:
            	newUserType = UserType.USERTYPE_ONETIME;
                if (sargentUserType != null) {
                    // Keeps any existing type, so ONETIME is used only when nothing came before.
                    newUserType = sargentUserType;
                }
                break;
            default:
                throw new IllegalArgumentException("AuthorizationType: " + authorizationType + " is not supported");
        }
        return newUserType;
    }
	
	/**
	 *
	 * Parse UserFlags and return a List of UserType
	 *
	 * @param userFlags
	 * @return List of UserType
	 */
	public static List<UserType> translate(List<UserFlag> userFlags) {
		// Maps flags one to one, in order. An empty list gives an empty list, and any flag other
		// than SUSPENDED or EXTENDED throws BadParameterException.
		List<UserType> userTypes = new ArrayList<UserType>();
		for (UserFlag userFlag : userFlags) {
			switch (userFlag) {
			case SUSPENDED:
				userTypes.add(UserType.USERTYPE_SUSPENDED);
				break;
			case EXTENDED:
				userTypes.add(UserType.USERTYPE_EXTENDED);
				break;
			default:
				throw new BadParameterException("Unknown user flag");
			}
		}
		return userTypes;
	}

	/**
	 * Parse UserFlag
	 *
	 * @param userFlag
	 * @return UserType
	 */
	private static UserType translate(UserFlag userFlag) {
		// Single-flag form of the list mapping, used to seed the result below.
		UserType userType;
		switch (userFlag) {
		case SUSPENDED:
			userType = UserType.USERTYPE_SUSPENDED;
			break;
		case EXTENDED:
			userType = UserType.USERTYPE_EXTENDED;
			break;
		default:
			throw new BadParameterException("Unknown user flag");
		}
		return userType;
	}
	
	/**
     * Translate collection of AuthorizationTypes and an optional UserFlag to
     * the UserType applied to a Sargent user
     *
     * @param authorizationTypes
     * @return UserType
     */
    public static UserType translateAuthorizationTypesToUserType(Set<AuthorizationType> authorizationTypes, UserFlag userFlag, SerialNumber.TargetCompany firmwareManufacturer) {
        UserType userType = null;
        if(userFlag != null){
            userType = translate(userFlag);
		}
        // A null set returns the flag's type, which is null when there is no flag.
        if (authorizationTypes == null) return userType;
        if (authorizationTypes.contains(AuthorizationType.WAKEUP) && authorizationTypes.size() > 1) {
            // WAKEUP is removed from the caller's own set before the message is built, so the
            // caller sees a changed set after the exception.
            authorizationTypes.remove(AuthorizationType.WAKEUP);
            String commaSeperatedAuthorizationTypes = StringUtils.join(authorizationTypes, ", ");
            throw new BadParameterException("Authorization type WAKEUP can't be combined " + "with other type(s) : " + commaSeperatedAuthorizationTypes + ".");
        }
        // LIMITED_USE keeps any existing type, so without this check EXTENDED would stay EXTENDED.
        // Example: flag EXTENDED with {LIMITED_USE} gives ONETIME, while flag SUSPENDED with
        // {LIMITED_USE} stays SUSPENDED.
        if (authorizationTypes.size() == 1 && authorizationTypes.contains(AuthorizationType.LIMITED_USE)
                && UserType.USERTYPE_EXTENDED.equals(userType)) {
            return UserType.USERTYPE_ONETIME;
        }
        UserType result = userType;
        // Example: flag SUSPENDED with {ACCESS} stays SUSPENDED; no flag with
        // {ACCESS_OVERRIDE_DEADBOLT} gives SUPERVISOR. An empty set returns the flag's type
        // unchanged.
        for (AuthorizationType authorizationType : authorizationTypes) {
            result = translate(authorizationType, result, firmwareManufacturer);
        }
        return result;
    }
}
