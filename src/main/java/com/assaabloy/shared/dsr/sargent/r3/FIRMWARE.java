/*
 * Decides whether a lock's firmware string supports a feature, allows a downgrade or needs an
 * upgrade. Each constant holds a marker substring ("cx_v" in every constant here), a minimum
 * four-digit build number and, for some, a minimum branch and a legacy number. The static checks
 * pass a constant to shared private comparators, which find the marker with lastIndexOf and parse
 * the four characters after it. Strings containing "cx" in any case count as CURRENT firmware and
 * all others as LEGACY, and several checks test that split first. The thresholds are mutable enum
 * state, so setNewVersion changes a constant for every later caller.
 */
package com.assaabloy.shared.dsr.sargent.r3;

import com.assaabloy.dsr.RadioUtils.GainspanModule;
import com.assaabloy.shared.dsr.exception.FirmwareException;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumber.FirmwareVersionType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public enum FIRMWARE {
	/**
	 * Each constant names the marker and the minimum build, and where given a minimum branch
	 * (compared as a string) and a minimum legacy number; GET_PDT and SET_PDT share the 1943
	 * threshold.
	 */
	FIT_FOR_INTEGRITY_CHECK("cx_v", 1551), 
	FIT_FOR_SYSTEM_CONFIG("cx_v", 1837),
	FIT_FOR_TIMEZONE_AMO("cx_v", 1830),
	FIT_FOR_RADIO_FIRMWARE_VERSION("cx_v", 1884),
	FIT_FOR_GET_PDT("cx_v", 1943),
	FIT_FOR_SET_PDT("cx_v", 1943),
	FIT_FOR_SHOW_BLEINDICATOR("cx_v", 1811),
	FIT_FOR_MIFAREPLUSCARDS("cx_v", 1811),
	FIT_FOR_NEWALARM("cx_v", 2746, "p06", "n18"),
	FIT_FOR_ENHANCE_MODE("cx_v",1837),
	FIT_FOR_ACTIVATE_ON_IN_PAST("cx_v", 2887, "p06"),
	FIT_FOR_RADIO_FIRMWARE_VERSION_GS1500("cx_v", 2751, "p05"),
	FIT_FOR_DPAC_FIRMWARE_UPGRADE("cx_v", 9999, "p99", "nX8"),
	FITFORONOFFACTIVITYINDICATOR("cx_v", 2198),
	FIT_FOR_CURRENT_LOCK("cx_v",1943, "04"),
	//For branch 6 release
	FIT_FOR_PIV_PAC("cx_v",2752,"06");

	/**
	 * These fields are not final, so setNewVersion can replace version and branch on the shared
	 * constant, while type and legacyVersion keep their constructed values.
	 */
	private String type;
	private String branch;
	private int version;
	private String legacyVersion;
	FIRMWARE(String firmwareType, int firmwareNumber){
		this.type = firmwareType;
		this.version = firmwareNumber;
		branch = null;
		legacyVersion = null;
	}

	/**
	 * legacyVersion is only read by the branch-and-legacy comparator and the DPAC check.
	 */
	FIRMWARE(String firmwareType, int firmwareNumber, String firmwareBranch, String legacyFwNumber){
		this.type = firmwareType;
		this.version = firmwareNumber;
		this.branch = firmwareBranch;
		this.legacyVersion = legacyFwNumber;		
	}
	
	FIRMWARE(String firmwareType, int firmwareNumber, String firmwareBranch){
		this.type = firmwareType;
		this.version = firmwareNumber;
		this.branch = firmwareBranch;
		this.legacyVersion = null;
	}
    
	public void setNewVersion(final String version) {
		// Strings without "cx" are ignored. For "3_0p06_cx_v2887" the constant becomes version
		// 2887 and branch "p06", and because enum constants are singletons every later check on
		// this constant uses those values.
		if(FirmwareVersionType.CURRENT == findFirmwareVersionType(version)) {
			this.version = getFirmwareVersion(version);
	    	this.branch = getFirmwareBranch(version);
		}
	}
	public static boolean isValidFirmwareForIntegrityCheck (String lockFirmwareVersion) throws FirmwareException{
		return isFirmwareVersionEqualToOrGreaterThan(lockFirmwareVersion, FIT_FOR_INTEGRITY_CHECK);
	}

	public static boolean isValidFirmwareForSystemConfig (String lockFirmwareVersion) throws FirmwareException{
		return isFirmwareVersionEqualToOrGreaterThan(lockFirmwareVersion, FIT_FOR_SYSTEM_CONFIG);
	}

	public static boolean isValidFirmwareForRadioOverTheAirUpgrade (String lockFirmwareVersion) throws FirmwareException{
		return isFirmwareVersionEqualToOrGreaterThan(lockFirmwareVersion, FIT_FOR_RADIO_FIRMWARE_VERSION);
	}

	public static boolean isValidFirmwareForTimeZoneAMO (String lockFirmwareVersion) throws FirmwareException{
		return isFirmwareVersionEqualToOrGreaterThan(lockFirmwareVersion, FIT_FOR_TIMEZONE_AMO);
	}
	
	public static boolean isFirmwareApplicableForSetPDT(final String lockFirmwareVersion, final String serialNumber) throws FirmwareException{
		//return true if the firmware is >=1943 and the lock HI supports multiclass 
		return isFirmwareVersionEqualToOrGreaterThan(lockFirmwareVersion, FIT_FOR_SET_PDT) && isHumanInterfaceSupportsMultiClass(serialNumber);
	}
	
	public static boolean isFirmwareApplicableForShowIndicator(final String lockFirmwareVersion) throws FirmwareException{
		//return true if the firmware is >=1811
		return isFirmwareVersionEqualToOrGreaterThan(lockFirmwareVersion, FIT_FOR_SHOW_BLEINDICATOR);
	}

	public static boolean isFirmwareApplicableForMiFarePlusCards(final String lockFirmwareVersion) throws FirmwareException{
		//return true if the firmware is >=1811
		return isFirmwareVersionEqualToOrGreaterThan(lockFirmwareVersion, FIT_FOR_MIFAREPLUSCARDS);
	}
	public static boolean isRadioFirmwareVersionApplicableForLock(String internalSerialNumber, final String lockFirmwareVersion) throws FirmwareException{
		// Both parts must hold: the serial must pass the Gainspan check or have 'J' at index 11,
		// and the build must reach 1884.
		return (GainspanModule.isGainspanModule(internalSerialNumber) || isRedpineModule(internalSerialNumber)) && isFirmwareVersionEqualToOrGreaterThan(lockFirmwareVersion, FIT_FOR_RADIO_FIRMWARE_VERSION);
	}
	static boolean isRedpineModule(final String internalSerialNumber){
		boolean isRedpineModule = false;
		// A null serial or one under 12 characters counts as not Redpine rather than throwing.
		if(internalSerialNumber != null && internalSerialNumber.length() >= 12){
			isRedpineModule = internalSerialNumber.charAt(11) == 'J';
		}
		return isRedpineModule;
	}
	/**
	 * Reads the human interface byte (hex characters 12-13) of the serial number; bit 0x20 marks multiclass support.
	 * 
	 * @param serialNumber Human interface serial number
	 * @return <true> if the lock supports multicalss, <false> if the lock does not support multiclass
	 */
	private static boolean isHumanInterfaceSupportsMultiClass(final String serialNumber){
		boolean isHiSupportsMultiClass = true;
		// A null or empty serial counts as multiclass-capable, so the PDT and indicator checks
		// then rest on firmware alone. For example, "3C" is 60 and 60 & 32 = 32, so true, while
		// "1F" is 31, giving 0. A serial under 14 characters throws
		// StringIndexOutOfBoundsException.
		if(!StringUtils.isEmpty(serialNumber)){
			long humanInterface = Long.parseLong(serialNumber.substring(12, 14), 16);
			isHiSupportsMultiClass = (humanInterface & 32) > 0;
		}
		return isHiSupportsMultiClass;
	}
	
	public static boolean isFirmwareApplicableForGetPDT(final String lockFirmwareVersion, final String serialNumber) throws FirmwareException{
		//return true if the firmware is >=1943 and the lock HI supports multiclass
		return isFirmwareVersionEqualToOrGreaterThan(lockFirmwareVersion, FIT_FOR_GET_PDT) && isHumanInterfaceSupportsMultiClass(serialNumber);
	}
	
	public static boolean isValidFirmwareForNewDoorAlarm (String lockFirmwareVersion) throws FirmwareException{
		// CX strings need build 2746 and branch "p06" or higher. Legacy strings pass only if
		// characters 3-5 are at least "n18" as strings.
		return isFirmwareVersionBranchLegacyFwVersionAllEqualToOrGreaterThan(lockFirmwareVersion, FIT_FOR_NEWALARM);		
	}

	public static boolean isValidFirmwareForEnhanceMode(String lockFirmwareVersion) {
		// Any CX string qualifies, whatever its build number.
		return FirmwareVersionType.CURRENT == findFirmwareVersionType(lockFirmwareVersion);
	}
	
	public static boolean isValidFirmwareForActivateOnInPast (String lockFirmwareVersion) throws FirmwareException{
		// This check needs build 2887 and branch "p06". No legacy number is set, so every legacy
		// string yields false.
		return isFirmwareVersionBranchLegacyFwVersionAllEqualToOrGreaterThan(lockFirmwareVersion, FIT_FOR_ACTIVATE_ON_IN_PAST);		
	}
	
	public static boolean isValidForV2Logs (String lockFirmwareVersion) throws FirmwareException{
			// Only the 1943 build threshold is compared; the constant's "04" branch is not
			// consulted by this comparator.
			return isFirmwareVersionEqualToOrGreaterThan(lockFirmwareVersion, FIT_FOR_CURRENT_LOCK);
	}
	
	public static FirmwareVersionType findFirmwareVersionType(String firmwareVersion) {
		FirmwareVersionType result;
		// containsIgnoreCase returns false for null, so null is classed LEGACY.
		if(StringUtils.containsIgnoreCase(firmwareVersion, "cx")){
			result = FirmwareVersionType.CURRENT;
		}else{
			result = FirmwareVersionType.LEGACY;
		}
		return result;
	}
	
	public static Integer getFirmwareVersion(String lockFirmwareVersion) {
		// This uses the first "cx_v" (indexOf), while the comparators use the last. For
		// "3_0p06_cx_v2887" it gives 7 + 4 = 11 and the substring "2887". Without the marker it
		// starts at index 3 and the parse throws NumberFormatException.
		final int indexCxV = lockFirmwareVersion.indexOf(FIT_FOR_INTEGRITY_CHECK.type) + FIT_FOR_INTEGRITY_CHECK.type.length();
		final String version = lockFirmwareVersion.substring(indexCxV, indexCxV + 4);
		return Integer.parseInt(version);
	}
	
	public static String getFirmwareBranch(String fwVersion) {
		// Takes the text between the first "3_0" and the next underscore. For "3_0p06_cx_v2887"
		// the start is 3, the rest "p06_cx_v2887" has "_" at 3, so the result is substring(3, 6) =
		// "p06".
		int branchStart = fwVersion.indexOf("3_0") + 3;
		return fwVersion.substring(branchStart, fwVersion.substring(branchStart).indexOf("_") + branchStart);
	}
	
	public static Integer getCxFirmwareBranch(String fwVersion) {
		// Returning -1 for legacy strings puts them below every real branch in the downgrade
		// checks.
		if(FirmwareVersionType.CURRENT != findFirmwareVersionType(fwVersion)) {
			return -1;
		}
        // Reads the two digits after the first 'p', so "p06" gives 6.
        int indexOfP = fwVersion.indexOf('p') + 1;
        String branch = fwVersion.substring(indexOfP, indexOfP + 2);
	    return Integer.parseInt(branch);
	}
	
	public static boolean isDowngradeApplicable(String targetFirmwareVersion, String currentFirmwareVersion) {
		//Only CX firmware on the lock restricts the downgrade
		if(FirmwareVersionType.CURRENT != findFirmwareVersionType(currentFirmwareVersion)) {
			return true;
		}
		// A legacy target yields -1, which is below 6 and not 5, so from a lock on a branch above
		// 5 it is refused.
		Integer targetFwBranch = getCxFirmwareBranch(targetFirmwareVersion);
		//If we are trying to downgrade from branch greater than 5 to branch 5 or lower
		if(getCxFirmwareBranch(currentFirmwareVersion) > 5 && targetFwBranch < 6) {
			//Downgrade is allowed if the target branch is 5 and target firmware is at least 2757
			return (targetFwBranch == 5 && getFirmwareVersion(targetFirmwareVersion) >= 2757) ? true : false;
		}
		return true;
	}

	/**
	 * If the currently running firmware on the locks has a branch greater than the downgrade firmware branch, then downgrade is not possible on Import utility
	 */
	public static boolean isDowngradeApplicableForImportUtility(String targetFirmwareVersion, String currentFirmwareVersion) {
		//Only CX firmware on the lock restricts the downgrade
		if(FirmwareVersionType.CURRENT != findFirmwareVersionType(currentFirmwareVersion)) {
			return true;
		}
		// Equal branches are allowed. A legacy target (-1) is refused for any CX lock on branch 0
		// or higher.
		if(getCxFirmwareBranch(currentFirmwareVersion) > getCxFirmwareBranch(targetFirmwareVersion)) {
			return false;
		}
		return true;
	}
	
	/*
	Returns true when the lock runs CX firmware on a branch below 5 and the target image is on a branch above 5.
	 */
	public static boolean isFwUpgradeToAlicornRequired(String currentFirmwareVersion, String targetFirmwareVersion) {
		// A branch of exactly 5 on either side gives false, and so does a legacy target, which
		// yields -1.
		if(FirmwareVersionType.CURRENT == findFirmwareVersionType(currentFirmwareVersion) &&
				getCxFirmwareBranch(currentFirmwareVersion) < 5 &&
				getCxFirmwareBranch(targetFirmwareVersion) > 5) {
			return true;
		}
		return false;
	}

	/**
	 * Null or marker-free strings return false without error. For "3_0p06_cx_v2887" against 1943,
	 * the comparator parses 2887, which is at least 1943, so true. Non-digits there, as in
	 * "cx_vAB12", throw FirmwareException; fewer than four characters after the marker throw an
	 * uncaught StringIndexOutOfBoundsException.
	 */
	private static boolean isFirmwareVersionEqualToOrGreaterThan(String lockFirmwareVersion,
			FIRMWARE firmwareToCompareWith) throws FirmwareException {

		boolean validFirmware = false;
		int indexOfFirmware = -1;
		if ((lockFirmwareVersion != null)
				&& (indexOfFirmware = lockFirmwareVersion
						.lastIndexOf(firmwareToCompareWith.type)) != -1) {
			try {
				final int firmwareVersion = Integer.parseInt(lockFirmwareVersion.substring(indexOfFirmware + firmwareToCompareWith.type.length(),
								indexOfFirmware + firmwareToCompareWith.type.length() + 4));
				if (firmwareVersion >= firmwareToCompareWith.version) {
					validFirmware = true;
				}
			} catch (NumberFormatException ex) {
				throw new FirmwareException("Unable to parse firmware string: "
						+ lockFirmwareVersion
						+ " while comparing with firmware of type: "
						+ firmwareToCompareWith.type
						+ " and version number: "
						+ firmwareToCompareWith.version);
			}
		}
		
		return validFirmware;
	}
	
	/**
	 * Uses the same parsing and failure rules as the greater-or-equal comparator, but is true only
	 * on an exact build match.
	 */
	private static boolean isFirmwareVersionEqualTo(String lockFirmwareVersion,
			FIRMWARE firmwareToCompareWith) throws FirmwareException {

		boolean validFirmware = false;
		int indexOfFirmware = -1;
		if ((lockFirmwareVersion != null)
				&& (indexOfFirmware = lockFirmwareVersion
						.lastIndexOf(firmwareToCompareWith.type)) != -1) {
			try {
				final int firmwareVersion = Integer.parseInt(lockFirmwareVersion.substring(indexOfFirmware + firmwareToCompareWith.type.length(),
								indexOfFirmware + firmwareToCompareWith.type.length() + 4));
				if (firmwareVersion == firmwareToCompareWith.version) {
					validFirmware = true;
				}
			} catch (NumberFormatException ex) {
				throw new FirmwareException("Unable to parse firmware string: "
						+ lockFirmwareVersion
						+ " while comparing with firmware of type: "
						+ firmwareToCompareWith.type
						+ " and version number: "
						+ firmwareToCompareWith.version);
			}
		}
		
		return validFirmware;
	}
	
	/**
	 * Uses the same parsing rules and is true when the build is at or below the constant's.
	 */
	private static boolean isFirmwareVersionEqualToOrLowerThan(String lockFirmwareVersion,
			FIRMWARE firmwareToCompareWith) throws FirmwareException {

		boolean validFirmware = false;
		int indexOfFirmware = -1;
		if ((lockFirmwareVersion != null)
				&& (indexOfFirmware = lockFirmwareVersion
						.lastIndexOf(firmwareToCompareWith.type)) != -1) {
			try {
				final int firmwareVersion = Integer.parseInt(lockFirmwareVersion.substring(indexOfFirmware + firmwareToCompareWith.type.length(),
								indexOfFirmware + firmwareToCompareWith.type.length() + 4));
				if (firmwareVersion <= firmwareToCompareWith.version) {
					validFirmware = true;
				}
			} catch (NumberFormatException ex) {
				throw new FirmwareException("Unable to parse firmware string: "
						+ lockFirmwareVersion
						+ " while comparing with firmware of type: "
						+ firmwareToCompareWith.type
						+ " and version number: "
						+ firmwareToCompareWith.version);
			}
		}
		
		return validFirmware;
	}

	/**
	 * Returns true only when both the branch and the build pass.
	 */
	private static boolean isFirmwareVersionBranchLegacyFwVersionAllEqualToOrGreaterThan(
			String lockFirmwareVersion,
			FIRMWARE firmwareToCompareWith) throws FirmwareException {

		boolean validFirmware = false;
		boolean validbranch = false;
		int indexOfFirmware = -1;
		if ((lockFirmwareVersion != null)
				&& (indexOfFirmware = lockFirmwareVersion
						.lastIndexOf(firmwareToCompareWith.type)) != -1) {
			try {
				// The branch is fixed at characters 3-5, such as "p06" in "3_0p06_cx_v2887", and
				// compared as a string, so "p10" passes against "p06" because '1' > '0'.
				final String branch = lockFirmwareVersion.substring(3,6);
				if(firmwareToCompareWith.branch == null) {
					validbranch = true;
				}else if(firmwareToCompareWith.branch.compareTo(branch) <=0){
					validbranch = true;
				}
				final int firmwareVersion = Integer.parseInt(lockFirmwareVersion.substring(indexOfFirmware + firmwareToCompareWith.type.length(),
								indexOfFirmware + firmwareToCompareWith.type.length() + 4));
				if (firmwareVersion >= firmwareToCompareWith.version) {
					validFirmware = true;
				}
			} catch (NumberFormatException ex) {
				throw new FirmwareException("Unable to get correct version in " +
						"isFirmwareVersion_Branch_LegacyFwVersion_AllEqualToOrGreaterThan" +
						" with firmware" + lockFirmwareVersion);
			}
		}else if(lockFirmwareVersion != null && firmwareToCompareWith.legacyVersion != null) {
			final String legacyFwNum = lockFirmwareVersion.substring(3,6);
			if(firmwareToCompareWith.legacyVersion.compareTo(legacyFwNum) <=0) {
				validFirmware = true;
				validbranch = true;
			}
		}
		
		return (validFirmware && validbranch);
	}
	
	public static boolean isFirmwareApplicableForGs1500 (final String firmwareVersion) throws FirmwareException {
		// Legacy strings fail before any parsing. Only build 2751 is compared here, not the
		// constant's "p05" branch.
		if (FirmwareVersionType.CURRENT != findFirmwareVersionType(firmwareVersion)) {
			return false;
		}
		return isFirmwareVersionEqualToOrGreaterThan(firmwareVersion, FIT_FOR_RADIO_FIRMWARE_VERSION_GS1500);
	}
	
	public static boolean isFirmwareApplicableForDpacFwUpgrade (final String firmwareVersion) {
		// Only legacy strings qualify, and their branch (the text after "3_0" up to the next
		// underscore) must contain "nX".
		if (FirmwareVersionType.LEGACY != findFirmwareVersionType(firmwareVersion)) {
			return false;
		}
		
		String firmwareBranch = getFirmwareBranch(firmwareVersion);
		if (!firmwareBranch.contains("nX")) {
			return false;
		}

		Pattern pattern = Pattern.compile("-?\\d+");

		Matcher matcher = pattern.matcher(firmwareBranch);
		Matcher matcherMinReqd = pattern.matcher(FIT_FOR_DPAC_FIRMWARE_UPGRADE.legacyVersion);
		
		// These defaults apply when no digits are found, so a branch with no number counts as 7,
		// below the minimum.
		Integer currentBranch = 7;
		Integer minBranch = 8;
		// Keeps the last integer found, so "nX7" gives 7; the minimum comes from "nX8" and is 8.
		while (matcher.find()) {
			currentBranch = Integer.parseInt(matcher.group());
		}
		
		while (matcherMinReqd.find()) {
			minBranch = Integer.parseInt(matcherMinReqd.group());
		}

		Pattern patternForAlphabet = Pattern.compile("[a-zA-Z]");

		// Scans the letters after the first "nX" and keeps the last. With no letter the result
		// stays the empty string.
		Matcher matcherForAlphabet = patternForAlphabet.matcher(firmwareBranch.split("nX")[1]);
		String firmwareBranchForAlphabet = "A";
		String currentBranchAlphabet = "";
		
		while (matcherForAlphabet.find()) {
			currentBranchAlphabet = matcherForAlphabet.group();
		}
		
		// False only when the number is below 8 and the letter sorts before "A", which includes
		// having no letter. "nX7" gives false, while "nX7A" and "nX8" give true.
		return !(minBranch <= currentBranch) && (firmwareBranchForAlphabet.compareTo(currentBranchAlphabet) > 0) ? false : true;
	}
	
	/**
	 * This method is used only to check if the firmware supports the on & off activity indicator. It does not check
	 * if the lock is NOT gen1 or gen2
	 * 
	 * @return true, if the firmware supports on & off activity indicator
	 */
	public static boolean isFirmwareApplicableForOnOffActivityIndicator(final String lockFirmwareVersion,
			final String serialNumber) throws FirmwareException {
		//return true if the firmware is >=2198 and the lock HI supports multiclass 
		return isFirmwareVersionEqualToOrGreaterThan(lockFirmwareVersion, FITFORONOFFACTIVITYINDICATOR)
				&& isHumanInterfaceSupportsMultiClass(serialNumber);
	}

	public static boolean isValidFirmwareForPiv (final String firmwareVersion) throws FirmwareException {
		// The PIV and MIFARE CSN checks use the same constant. Characters 4-5 must be "06" or
		// higher as a string, and then the build must reach 2752.
		if(isBranchGreaterThanEqual(firmwareVersion,FIT_FOR_PIV_PAC.branch)) {
			return isFirmwareVersionEqualToOrGreaterThan(firmwareVersion, FIT_FOR_PIV_PAC);
		}
		else {
			return false;
		}
	}
	
	
	public static boolean isValidFirmwareForMifareCSN (final String firmwareVersion) throws FirmwareException {
		if(isBranchGreaterThanEqual(firmwareVersion,FIT_FOR_PIV_PAC.branch)) {
			return isFirmwareVersionEqualToOrGreaterThan(firmwareVersion, FIT_FOR_PIV_PAC);
		}
		else {
			return false;
		}
	}
	
	public static boolean isBranchGreaterThanEqual(String fwVersion, final String minBranch) {
		// Takes two characters from index 4, such as "06" from "3_0p06_cx_v2887". compareTo > -1
		// means equal or greater as strings, so "10" passes against "06". Null throws
		// NullPointerException and a string under six characters throws
		// StringIndexOutOfBoundsException.
		final String branch = fwVersion.substring(4,6);
		if(branch.compareTo(minBranch)>-1) {
			return true;
		} else {
			return false;
		}
	}
}
