package com.assaabloy.shared.dsr.sargent;

/**
 * Class contains all the configurable timeout,delay of communication between readers.
 * 
 *
 */
public enum CommunicationSettings {

	/**
	 * The only instance, so every getter and the HID reader setter act on one JVM-wide set of
	 * values.
	 */
	INSTANCE;

	/**
	 * Plain fields here hold seconds, and their getters convert them to milliseconds; fields whose
	 * names end in MSECS are already milliseconds.
	 */
	private final int LOCK_TIMEOUT = 10;
	private final int TERMINAL_WAIT_TIMEOUT_SECS = 7;
	private final int GAINSPAN_UPGRADE_WAITTIME_BETWEEN_RETRIES = 3;
	private final int FIRMWARE_UPDATE_RESPONSE_DELAY = 180;
	private final int DPAC_NETWORK_RETRIES = 4;
	private final int DPAC_INITIALIZE_DELAY = 1;
	private final int WIPORT_INITIALIZATION_DELAY = 2;
	/**
	 * A fractional value needs the float parameter of toMillsecond: 2.5f becomes 2500 ms.
	 */
	private final float WIPORT_POWER_ON_DELAY = 2.5f;
	private final int WIPORT_CHANGE_SETUP_MENUDELAY = 6;
    private final int WIPORT_COMMAND_DELAY = 1;
	private final int DPAC_VERIFY_HOSTDELAY = 25;

	final int PROX_READER_CONFIG_COMMAND_DELAY = 20;
	private int HIDREADER_COMMAND_TIMEOUT = 10;
	private int ASSEMBLY_COOMAND_TIMEOUT = 5;
	private final int SUSPEND_AUTONOMOUS_COMMAND_TIMEOUT = 2;
	private final int BLEVERSION_COMMAND_FAILURE_READER_UNRESPONSIVE_DURATION = 10;
	private final int CORE_RESET_CORECOMMAND_TIMEOUT = 2;
	/**
	 * Limits and counts like these are returned unchanged, not scaled by 1000.
	 */
	private final int CREDENTIALS_BITLENGTH_MAXVALUE_FOR_MIFARECARDS = 256;
	private final int OFF_SETBITLENGTH_MAXVALUE_FOR_DESFIRE_EV1 = 255;
	private final int FILEID_MAXVALUE_FOR_DESFIREEV1 = 15;
	private final int NSTAT_COMMAND_DEFAULT_TIMEOUT = 15;
	/**
	 * 300 seconds; the getter returns 300000 ms.
	 */
	private static final int DELETEALLUSERS_COMMAND_TIMEOUT = 300; // 5 min *
																	// 60

	private final int LEGACY_FIRMWARE_PKT_WAIT_TIMEOUT_MSECS = 15;
	private final int CX_FIRMWARE_PKT_WAIT_TIMEOUT_MSECS = 2;
	private final int LEGACY_FIRMWARE_BOOTLOADER_WAIT_TIME_MSECS = 25000;
	private final int CC_FIRMWARE__WAIT_TIME_MSECS = 60000;
	private final int ASN_LOST_PACKET_RETRY_COUNT = 1;


	public int getProxReaderConfigCommandDelay() {
		return toMillsecond(PROX_READER_CONFIG_COMMAND_DELAY);
	}

	/**
	 * 
	 * @return - DPAC initialize delay in millisecond
	 */
	public int getDpacInitializeDelay() {
		return toMillsecond(DPAC_INITIALIZE_DELAY);
	}

    /**
     * @return - lock timeout in millisecond
     */
	public int getLockTimeout() {
		return toMillsecond(LOCK_TIMEOUT);
	}

    /**
     * @return - terminal timeout in millisecond
     */
	public int getTerminalWaitTimeOutSecs() {
		return toMillsecond(TERMINAL_WAIT_TIMEOUT_SECS);
	}


    /**
     *
     * @return - wait time between retries in millisecond
     */
	public int getGainspanUpgardeWaitTimeBetweenRetries() {
		return toMillsecond(GAINSPAN_UPGRADE_WAITTIME_BETWEEN_RETRIES);
	}

    /**
     * @return - number of retry count with host
     */
	public int getDpacNetworkRetries() {
		return DPAC_NETWORK_RETRIES;
	}

    /**
     *
     * @return - WIPort initialization delay in millisecond
     */
	public int getWiPortInitializationDelay() {
		return toMillsecond(WIPORT_INITIALIZATION_DELAY);
	}
	
	public int getWiPortPowerOnDelay(){
		return toMillsecond(WIPORT_POWER_ON_DELAY);
	}

    /**
     *
     * @return - Change setup menu delay in millisecond
     */
	public int getWiPortChangeSetupMenuDelay() {
		return toMillsecond(WIPORT_CHANGE_SETUP_MENUDELAY);
	}

    /**
     *
     * @return- wave command delay for WIPort
     */
	public int getWiPortCommandDelay() {
		return toMillsecond(WIPORT_COMMAND_DELAY);
	}

    /**
     *
     * @return - wait time for firmware update response in millisecond
     */
	public int getFirmwareUpdateResponseDelay() {
		return toMillsecond(FIRMWARE_UPDATE_RESPONSE_DELAY);
	}

    /**
     *
     * @return - DPAC verify host delay in millisecond
     */
	public int getDpacVerifyHostDelay() {
		return toMillsecond(DPAC_VERIFY_HOSTDELAY);

	}

    /**
     * set a new timeout for HIDReader command timeout
     */
	public void setHIDREADER_COMMAND_TIMEOUT(int hIDREADER_COMMAND_TIMEOUT) {
		HIDREADER_COMMAND_TIMEOUT = hIDREADER_COMMAND_TIMEOUT;
	}

    /**
     * @return - HIDReader command timeout in millisecond
     */
	public int getHidReaderCommandTimeOut() {
		return toMillsecond(HIDREADER_COMMAND_TIMEOUT);

	}

    /**
     *
     * @return - assembly command timeout in millisecond
     */
	public int getAssemblyCommandTimeOut() {
		return toMillsecond(ASSEMBLY_COOMAND_TIMEOUT);

	}

    /**
     *
     * @return - Nstat command timeout in millisecond
     */
	public int getNstatCommandTimeOut() {
		return toMillsecond(NSTAT_COMMAND_DEFAULT_TIMEOUT);
	}

	/**
	 * @return - timeout value for Delete all users command
	 */
	public int getDeleteAllUsersCommandTimeOut() {
		return toMillsecond(DELETEALLUSERS_COMMAND_TIMEOUT);
	}

    /**
     * @return - Autonomous command timeout in millisecond
     */
	public int getAutonomousModeCommandTimeOut() {
		return toMillsecond(SUSPEND_AUTONOMOUS_COMMAND_TIMEOUT);
	}

    /**
     *
     * @return- BLE version command failure duration
     */
	public int getBleVerCmdFailureReaderUnresponsiveDuration() {
		return toMillsecond(BLEVERSION_COMMAND_FAILURE_READER_UNRESPONSIVE_DURATION);
	}

    /**
     *
     * @return - core reset core command timeout in millisecond
     */
	public int getCoreResetCoreCommandTimeOut() {
		return toMillsecond(CORE_RESET_CORECOMMAND_TIMEOUT);
	}

    /**
     *
     * @return -  maximum value for credential bit length for Mifare card
     */
	public int getCredentialsBitLengthMaxValueForMifareCards() {
		return CREDENTIALS_BITLENGTH_MAXVALUE_FOR_MIFARECARDS;
	}

    /**
     *
     * @return - maximum value for offset bit length for DES fire EV-1 credentials
     */
	public int getOffsetBitMaxValueForDesFireEV1Cards() {
		return OFF_SETBITLENGTH_MAXVALUE_FOR_DESFIRE_EV1;
	}

    /**
     *
     * @return - maximum file id value for DES fire EV-1 credentials
     */
	public int getFileIdMaxValueForDesFireEV1Cards() {
		return FILEID_MAXVALUE_FOR_DESFIREEV1;
	}

	/**
	 * 
	 * @return - legacy firmware packet wait timeout in millisec
	 */
	public int getLegacyFirmwarePacketWaitTimeMilliSecs() {
		// Returned as stored, already in milliseconds, so there is no conversion.
		return LEGACY_FIRMWARE_PKT_WAIT_TIMEOUT_MSECS;
	}

	/**
	 * 
	 * @return - cx firmware packet wait timeout in millisec
	 */
	public int getCxFirmwarePacketWaitTimeMilliSecs() {
		return CX_FIRMWARE_PKT_WAIT_TIMEOUT_MSECS;
	}

	public int getLegacyFirmwareBootloaderWaitTimeMilliSecs() {
		return LEGACY_FIRMWARE_BOOTLOADER_WAIT_TIME_MSECS;
	}
	public int getCredentialCtrlFwWaitTimeMilliSecs() {
		return CC_FIRMWARE__WAIT_TIME_MSECS;
	}

	/**
	 * The cast truncates toward zero, so 0.0015f gives 1 ms. Results above Integer.MAX_VALUE clamp
	 * to it, which only happens past about 2147483 seconds.
	 */
	private static int toMillsecond(float second) {
		return (int) (second * 1000);
	}
	
	public int getAsnLostPacketWorkaroundMaxSendAttempts() {
		return ASN_LOST_PACKET_RETRY_COUNT;
	}
	

	/**
	 * Fixed at 5 seconds, so it returns 5000 ms.
	 */
	public int getHidReaderAPDUConfigTimeOut() {
		return toMillsecond(5);
	}

    public int getCoreCommandTimeout() {
        return toMillsecond(5);
    }
}
