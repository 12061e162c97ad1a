package com.assaabloy.shared.dsr.sargent.r3;

/**
 * SE32 firmware levels, each with the "cx_v" marker, a numeric branch (9 for "p09") and a
 * four-digit number.
 */
public enum LockFirmwareForSE32 {
	
	FW_3_0p09_cx_v3530("cx_v", 9, 3530),
	FW_3_0p10_cx_v4003("cx_v", 10, 4003),
	FW_3_0p11_cx_v4100("cx_v", 11, 4100);

	private int firmwareBranch;
	private int firmwareVersion;
	private String firmwareType;
	/**
	 * @return the firmwareBranch
	 */
	public int getFirmwareBranch() {
		return firmwareBranch;
	}

	/**
	 * @param firmwareBranch the firmwareBranch to set
	 */
	public void setFirmwareBranch(int firmwareBranch) {
		// These setters change the shared constant for every user in the JVM.
		this.firmwareBranch = firmwareBranch;
	}

	/**
	 * @return the firmwareVersion
	 */
	public int getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * @param firmwareVersion the firmwareVersion to set
	 */
	public void setFirmwareVersion(int firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	/**
	 * @return the firmwareType
	 */
	public String getFirmwareType() {
		return firmwareType;
	}

	/**
	 * @param firmwareType the firmwareType to set
	 */
	public void setFirmwareType(String firmwareType) {
		this.firmwareType = firmwareType;
	}

	LockFirmwareForSE32(final String firmwareType,final  int firmwareBranch, final int firmwareVersion){
		this.firmwareType = firmwareType;
		this.firmwareBranch = firmwareBranch;
		this.firmwareVersion = firmwareVersion;
	}
}
