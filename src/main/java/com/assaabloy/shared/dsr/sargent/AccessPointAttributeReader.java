/*
 * Reads a requested set of attributes from one lock through its door agent and returns them in a
 * map keyed by attribute. readAccessPointAttributes sorts the request and asks the lock for
 * firmware version and internal serial number up front. It then fetches most attributes with their
 * own command, or queues config items that are read after the loop in batches of at most five;
 * scheduler items from those batches become an expected online time. Most queries set a fresh
 * sequence number, start an observer, send without handshake and throw a timeout exception when no
 * reply comes. Reading also updates the door's firmware upgrade status and the agent's firmware
 * and tamper state.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.exception.DoorCommunicationErrorReason;
import com.assaabloy.shared.dsr.exception.DoorCommunicationException;
import com.assaabloy.shared.dsr.exception.DoorTimeoutCommunicationException;
import com.assaabloy.shared.dsr.exception.FirmwareException;
import com.assaabloy.shared.dsr.exception.R3CommandsException;
import com.assaabloy.shared.dsr.exception.RecoverableDsrRuntimeException;
import com.assaabloy.shared.dsr.exception.UnrecoverableDoorCommunicationException;
import com.assaabloy.shared.dsr.model.external.common.FirmwareVersion;
import com.assaabloy.shared.dsr.model.internal.AccessPointAttribute;
import com.assaabloy.shared.dsr.model.internal.BatteryStatus;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.FirmwareUpgradeStatus;
import com.assaabloy.shared.dsr.model.internal.accesspointattribute.AccessPointDoorState;
import com.assaabloy.shared.dsr.sargent.hid.HidFileUtil;
import com.assaabloy.shared.dsr.sargent.r3.AccessPointLockStateTranslator;
import com.assaabloy.shared.dsr.sargent.r3.FIRMWARE;
import com.assaabloy.shared.dsr.sargent.r3.RadioModule;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumber;
import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandCredentialCtrlConfig;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandGetConfig;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandLegacyQueryDpacVersion;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandMfgCommand;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandQuerySerialNumber;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandQueryVersion;
import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.ConfigItem;
import com.assaabloy.shared.dsr.sargent.r3.generated.CredentialCtrlConfigItem;
import com.assaabloy.shared.dsr.sargent.r3.generated.DoorState;
import com.assaabloy.shared.dsr.sargent.r3.generated.SchedulerType;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamCommand;
import com.assaabloy.shared.dsr.sargent.r3.mfg.ManufacturingCommand;
import com.assaabloy.shared.dsr.sargent.r3.mfg.ManufacturingCommandGetRawADCData;
import com.assaabloy.shared.dsr.sargent.r3.mfg.ManufacturingCommandRetrieveLockState;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.ConfigParameterValue;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.ConfigParameterValueBoolean;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.ConfigParameterValueByte;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.ConfigParameterValueHexString;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.ConfigParameterValueInt;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.ConfigParameterValueShort;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.ConfigParameterValueString;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.CredentialContollerParser;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.CredentialCtrlConfigParameterValue;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.MfgLockStateDataField;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.MfgRawVoltageDataField;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;
import com.assaabloy.shared.dsr.sargent.util.HumanInterface;
import com.assaabloy.shared.dsr.sargent.validator.ValidationUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.CollectionUtils;

/**
 * One reader works for one agent, which supplies sequence numbers, response observers, sending,
 * waiting and the door store used for upgrade status.
 */
public class AccessPointAttributeReader {

	private final static Logger LOGGER = LogManager.getLogger(AccessPointAttributeReader.class);
	/**
	 * Radio certificate handling logs to the named "radioLogger" and credential controller
	 * failures to "ccLogger", so log4j configuration can route those messages apart from the class
	 * log.
	 */
	private final static Logger RADIOLOGGER = LogManager.getLogger("radioLogger");
	private final static Logger CCLOGGER = LogManager.getLogger("ccLogger");

	private final static String EMPTY_STRING = "";
	/**
	 * Marker searched for in the radio log; the version is cut at a fixed offset from where the
	 * marker starts, as findRadioFirmwareVersionFromLogs shows.
	 */
	private final static String RADIO_FW_VERSION_MESSAGE = "S2W APP VERSION";

	private final static String RADIO_NETWORK_RSSI_MESSAGE = "RSSI";
	private final static String RADIO_NETWORK_SSID_MESSAGE = "SSID";
	private final static String RADIO_NETWORK_SECURITY_MESSAGE = "SECURITY";
	private final static String REDPINE_RADIO_FW_VERSION_MESSAGE ="OK1610.";

	
	private final SargentDoorAgent sargentDoorAgent;
	/**
	 * Parsed radio log keys starting with either prefix set the update flag in
	 * handleRadioFirmwareVersion, based on whether their response mentions OK or ERROR, ignoring
	 * case.
	 */
	private static final String AT_CERT_CA = "at+certinfoget=TLS_CA";
	private static final String AT_CERT_CLIENT = "at+certinfoget=TLS_CLIENT";
	private static final String OK = "OK";
	private static final String ERROR = "ERROR";
	
	/**
	 * Set from the agent in the constructor; it stays empty, and sessionId stays null, if reading
	 * them there throws.
	 */
	String accessPointId = EMPTY_STRING;
	/**
	 * Only used in the credential controller log lines of handlePnDetails.
	 */
	String serialNumber = EMPTY_STRING;
	Long sessionId;

	/**
	 * The credential controller attributes; a recoverable failure while reading one of these is
	 * also written to the credential controller log before it is rethrown.
	 */
	private static List<AccessPointAttribute> ctrlAttrList = Arrays.asList(
			AccessPointAttribute.CC_FIRMWARE_VERSION,
			AccessPointAttribute.CC_HARDWARE_VERSION,
			AccessPointAttribute.CC_SERIAL_NUMBER);


	/**
	 * Qualifier passed to the serial-number check that decides credential controller type when the
	 * lock is not asked directly.
	 */
	private static final int CREDENTIAL_CONTROLLER_HUMAN_INTERFACE_QUALIFIER = 0x40;

	public AccessPointAttributeReader(SargentDoorAgent sargentDoorAgent) {
		this.sargentDoorAgent = sargentDoorAgent;
		// Any failure while reading door id or session id is logged and swallowed, so the reader
		// is still built with the agent set.
		try {
			accessPointId = sargentDoorAgent.getMiddlewareDoorId();
			sessionId = sargentDoorAgent.getSessionId();
		}catch(Exception e) {
			LOGGER.error("Not able to intitlze AccessPointAttributeReader");
		}
	}

	/**
	 * Reads the attributes passed to the method from the lock.
	 * During the extraction of the Battery level attribute, the lock will also
	 * return the DC_VOLTAGE and COIN_CELL_VOLTAGE in Config Item infomation. In order to 
	 * prevent double DSR calls by storing them as well we call the method 
	 * with a list of attributes to store.
	 * 
	 * @param attributes
	 *            the list of attributes to be read from the lock.
	 * @return The attribute values read from the lock.
	 */
	public Map<AccessPointAttribute, String> readAccessPointAttributes(List<AccessPointAttribute> attributes) {

		// Sorts the caller's list in place, so the caller sees the new order, and the list must be
		// modifiable or Collections.sort throws UnsupportedOperationException. The switch below
		// depends on this order, because some cases read values that earlier cases put into
		// result.
		reorderAttributes(attributes);

		EnumMap<AccessPointAttribute, String> result = new EnumMap<AccessPointAttribute, String>(AccessPointAttribute.class);

		// Both lookups always cost a round trip to the lock, whatever was asked for; their values
		// feed only the credential controller checks and are not put into result. The internal
		// serial number is null when the lock does not answer the extended query.
		String internalSerialNumberforValidation = handleInternalSerialNumber().get(AccessPointAttribute.SERIAL_NUMBER_INTERNAL);

		// Also stores the firmware version on the agent; a timeout here throws and aborts the
		// whole read.
		String fwVersionforValidation = handleFirmwareVersion().get(AccessPointAttribute.FIRMWARE_VERSION);
		// Config-backed attributes only queue their items here; all of them are fetched together
		// after the loop.
		List<ConfigItem> configItemList = new LinkedList<ConfigItem>();
		for (AccessPointAttribute attribute : attributes) {
			try {
				switch (attribute) {

				case RADIO_FIRMWARE_VERSION:
					String controllerfirmware = sargentDoorAgent.getFirmwareVersion();
					// For CURRENT firmware the radio data comes from the radio logs; for other
					// firmware a legacy version query is used, which returns nothing when the
					// firmware does not qualify.
					if(FIRMWARE.findFirmwareVersionType(controllerfirmware) == SerialNumber.FirmwareVersionType.CURRENT){
						// Taken from result, not from the up-front lookup, so it is null unless
						// SERIAL_NUMBER_INTERNAL was requested, handled earlier in this loop and
						// answered. With null, the radio version counts as not applicable and no
						// radio values are returned.
						String internalSerialNumber = result.get(AccessPointAttribute.SERIAL_NUMBER_INTERNAL);
						result.putAll(handleRadioFirmwareVersion(controllerfirmware, internalSerialNumber));
					}
					else{
						result.putAll(handleDpacRadioFirmwareVersion(controllerfirmware));
					}
					break;

				case SERIAL_NUMBER:
					result.putAll(handleSerialNumber());
					break;

				case CC_SERIAL_NUMBER:
					// Each of the three credential controller cases repeats this check, which may
					// query the lock's hardware options every time. When the lock is not a
					// credential controller the attribute is still present in result, mapped to
					// null.
					if(isCredentialController(fwVersionforValidation, internalSerialNumberforValidation)){
						result.putAll(handlePnDetails(
								CredentialCtrlConfigItem.CREDENTIALCTRLCONFIGITEM_GETSERIALNUMBER,
								AccessPointAttribute.CC_SERIAL_NUMBER));
					}else {
						result.put(AccessPointAttribute.CC_SERIAL_NUMBER, null);
					}
					break;

				case CC_HARDWARE_VERSION:
					if(isCredentialController(fwVersionforValidation, internalSerialNumberforValidation)){
						result.putAll(handlePnDetails(
								CredentialCtrlConfigItem.CREDENTIALCTRLCONFIGITEM_GETHARDWAREVERSION,
								AccessPointAttribute.CC_HARDWARE_VERSION));
					}else {
						result.put(AccessPointAttribute.CC_HARDWARE_VERSION, null);
					}
					break;

				case CC_FIRMWARE_VERSION:
					if(isCredentialController(fwVersionforValidation, internalSerialNumberforValidation)){
						result.putAll(handlePnDetails(
								CredentialCtrlConfigItem.CREDENTIALCTRLCONFIGITEM_GETFIRMWAREVERSION,
								AccessPointAttribute.CC_FIRMWARE_VERSION));
					}else {
						result.put(AccessPointAttribute.CC_FIRMWARE_VERSION, null);
					}
					break;

				case SERIAL_NUMBER_INTERNAL:
					String firmwareVersion;
					// Reuses FIRMWARE_VERSION when an earlier case already stored it, otherwise
					// queries the lock again. For firmware that is not CURRENT nothing is stored,
					// and copyExternalSerialNumberToInternalIfNull may fill the slot later.
					if (result.containsKey(AccessPointAttribute.FIRMWARE_VERSION)) {
						firmwareVersion = result.get(AccessPointAttribute.FIRMWARE_VERSION);
					} else {
						firmwareVersion = handleFirmwareVersion().get(AccessPointAttribute.FIRMWARE_VERSION);
					}
					if (firmwareVersion != null && FIRMWARE.findFirmwareVersionType(
							firmwareVersion).equals(SerialNumber.FirmwareVersionType.CURRENT)) {
						// handleInternalSerialNumber returns an empty map on timeout, so a lock
						// that does not answer leaves this attribute absent instead of failing the
						// read.
						result.putAll(handleInternalSerialNumber());
					}
					break;

				case FIRMWARE_VERSION:
					result.putAll(handleFirmwareVersion());
					// Compares the version just read with any upgrade recorded on the door, which
					// can mark that upgrade as succeeded or failed.
					updateFirmwareStatus(result.get(AccessPointAttribute.FIRMWARE_VERSION));
					break;

				case BATTERY_LEVEL:
					// Needs FIRMWARE_VERSION handled earlier in the loop; without it the type is
					// null and the raw ADC path below is taken. For CURRENT firmware the voltages
					// are read later as config items and divided by 100 in handleConfigItems.
					if (SerialNumber.FirmwareVersionType.CURRENT == 
							findFirmwareVersionType(result.get(AccessPointAttribute.FIRMWARE_VERSION))) {
						configItemList.add(ConfigItem.CONFIGITEM_VOLTAGE_AUXILIARY);
						configItemList.add(ConfigItem.CONFIGITEM_VOLTAGE_BATTERIES);
						// Another internal serial number query; the coin cell item is left out
						// when the HumanInterface manufacture-type check on that serial returns
						// true, and COIN_CELL_VOLTAGE is then absent.
						if (!HumanInterface.isManufactureTypeInterfaceFlextronics(
								handleInternalSerialNumber()
								.get(AccessPointAttribute.SERIAL_NUMBER_INTERNAL))) {
							configItemList.add(ConfigItem.CONFIGITEM_VOLTAGE_COINCELL);
						}
					} else {
						// The raw ADC reply fills BATTERY_LEVEL and DC_VOLTAGE, but not
						// COIN_CELL_VOLTAGE.
						result.putAll(handleBatteryLevel());
					}
					break;

				case LOCK_STATE:
					result.putAll(handleLockState());
					break;

				case FIRMWARE_TAMPERED:
					configItemList.add(ConfigItem.CONFIGITEM_NVRAMDIRTY);
					break;

				case BATTERY_STATUS:
					// Only battery-powered locks get the battery-low item, so for other locks
					// BATTERY_STATUS is absent from the result.
					if (sargentDoorAgent.getSerialNumber().getPower() ==
							SerialNumber.Power.BATTERIES) {
						configItemList.add(ConfigItem.CONFIGITEM_BATTERY_LOW);
					}
					break;

				case DESCRIPTION:
					configItemList.add(ConfigItem.CONFIGITEM_LOCKDESCRIPTION);
					break;

				case DOOR_STATE:
					configItemList.add(ConfigItem.CONFIGITEM_DOORSTATE);
					break;

				case EXPECTED_ONLINE_TIME:
					// SCHEDULER_TYPE is queued only once even when both EXPECTED_ONLINE_TIME and
					// SCHEDULER_TYPE are requested, and getNextOnlineTime needs it to choose a
					// calculation. With it these are nine items, more than five, so the config
					// read is split into batches.
					if (!configItemList.contains(ConfigItem.CONFIGITEM_SCHEDULER_TYPE)) {
						configItemList.add(ConfigItem.CONFIGITEM_SCHEDULER_TYPE);
					}
					configItemList.add(ConfigItem.CONFIGITEM_SCHEDULER_PERIOD);
					configItemList.add(ConfigItem.CONFIGITEM_SCHEDULER_DOW);
					configItemList.add(ConfigItem.CONFIGITEM_SCHEDULER_HOD);
					configItemList.add(ConfigItem.CONFIGITEM_SCHEDULER_DOM);
					configItemList.add(ConfigItem.CONFIGITEM_SCHEDULER_HM1);
					configItemList.add(ConfigItem.CONFIGITEM_SCHEDULER_HM2);
					configItemList.add(ConfigItem.CONFIGITEM_SCHEDULER_HM3);
					configItemList.add(ConfigItem.CONFIGITEM_SCHEDULER_HM4);
					break;
					
				case SCHEDULER_TYPE:
					// Requested alone, the type is still reported, but EXPECTED_ONLINE_TIME comes
					// out empty because no period, day or time items were read.
					if (!configItemList.contains(ConfigItem.CONFIGITEM_SCHEDULER_TYPE)) {
						configItemList.add(ConfigItem.CONFIGITEM_SCHEDULER_TYPE);
					}
					break;
					
				default:
					break;
				}
			}
			
			catch (RecoverableDsrRuntimeException e) {
				// The exception is always rethrown, so one failing attribute ends the whole read
				// and the values gathered so far are lost; credential controller attributes are
				// also written to the credential controller log.
				if (ctrlAttrList.contains(attribute)) {
					CCLOGGER.error(HidFileUtil.log(sargentDoorAgent.getMiddlewareDoorId(),
							EMPTY_STRING, "Credential controller config error for : " + attribute.toString()));
				}
				throw e;
			}
		}
		// Whenever this runs, EXPECTED_ONLINE_TIME and SCHEDULER_TYPE are put in result, as empty
		// strings if not read; for example, asking only for DESCRIPTION still returns both keys.
		if (!configItemList.isEmpty()) {
			result.putAll(handleAllConfigItems(configItemList));
		}
		// Runs after the loop so it sees the final serial values.
		copyExternalSerialNumberToInternalIfNull(attributes, result);
		return result;
	}

	/**
	 * All four conditions must hold. The last one can query the lock and is reached only when both
	 * strings are non-blank and the firmware string contains "cx".
	 */
	private boolean isCredentialController(String fwVersionforValidation, String internalSerialNumberforValidation) {
		return StringUtils.isNotBlank(fwVersionforValidation)
				&& StringUtils.isNotBlank(internalSerialNumberforValidation)
				&& fwVersionforValidation.contains("cx")
				&& islockHumanInterfaceCredentialControllerType(internalSerialNumberforValidation, fwVersionforValidation);
	}

	/**
	 * Returns an empty map without talking to the lock when FIRMWARE says the firmware does not
	 * qualify. Otherwise it sends the legacy version query, expects a QUERYVERSION reply, and
	 * throws DoorTimeoutCommunicationException on timeout.
	 */
	private Map<? extends AccessPointAttribute, ? extends String> handleDpacRadioFirmwareVersion(String controllerfirmware) {
		EnumMap<AccessPointAttribute, String> result = new EnumMap<AccessPointAttribute, String>(AccessPointAttribute.class);

		if(!FIRMWARE.isFirmwareApplicableForDpacFwUpgrade(controllerfirmware)){
			return result;
		}

		List<Command> commandList = new LinkedList<Command>();
		Command cmdLegacyDpacVersion = new CommandLegacyQueryDpacVersion();
		cmdLegacyDpacVersion.setSequenceNumber(sargentDoorAgent.generateSequenceNumber());
		commandList.add(cmdLegacyDpacVersion);

		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("Downstream commands sent. Waiting for response...: "
					+ sargentDoorAgent.getMiddlewareDoorId());
		}
		ResponseDataObserver<String> queryVersionObserver = 
				sargentDoorAgent.getResponseObserverFactory().createResponseStringDataObserver(
						sargentDoorAgent, cmdLegacyDpacVersion, UpstreamCommand.UPSTREAMCOMMAND_QUERYVERSION);
		// Observing starts before sending, so the observer is already registered when the reply
		// arrives; the other queries keep the same order.
		queryVersionObserver.startObserving();
		sargentDoorAgent.sendToDoorWithoutHandshake(commandList);
		if(!sargentDoorAgent.waitForCommand(queryVersionObserver, sargentDoorAgent.getSargentDoorAgentProperties().
				getIpr3ResponseTimeoutNormal(), commandList)) {
			LOGGER.warn("DoorTimeoutCommunicationException for door " + sargentDoorAgent.getMiddlewareDoorId() + " sending command "
					+ " " + cmdLegacyDpacVersion.getCommand());
			throw new DoorTimeoutCommunicationException(sargentDoorAgent.getMiddlewareDoorId());
		}
		String firmwareVersion = queryVersionObserver.getValue();
		result.put(AccessPointAttribute.RADIO_FIRMWARE_VERSION, firmwareVersion);
		return result;
	}

	/**
	 * Reconciles an upgrade recorded on the door with the version just read. For example, if the
	 * door's in-progress version is "B" and the lock now reports a version containing "B", any
	 * status except INITIATED becomes SUCCESS. If the version does not contain "B" and the status
	 * is UPLOAD_SUCCESS or INPROGRESS, it becomes FAILED.
	 */
	private void updateFirmwareStatus(String newfwVersion) {
		Door door = sargentDoorAgent.getDoorEventInterface().getAccessPoint(sargentDoorAgent.getMiddlewareDoorId());
		// Nothing is done without a stored door, a read version, or, per the next check, a
		// non-empty in-progress version.
		if (door == null || newfwVersion == null) {
			return;
		}
		String uploadedFw = door.getAttribute(AccessPointAttribute.FIRMWARE_VERSION_INPROGRESS);

		if (null == uploadedFw || uploadedFw.isEmpty()) {
			return;
		}
		// A substring match, so a reported version that merely contains the uploaded one counts as
		// success.
		boolean isFwUpgradeSuccess = newfwVersion.contains(uploadedFw);

		// INITIATED with a matching version fails both branches and stays unchanged, as does a
		// non-matching version under any status other than UPLOAD_SUCCESS or INPROGRESS.
		if (!FirmwareUpgradeStatus.INITIATED.equals(door.getFirmwareUpgradeStatus()) && isFwUpgradeSuccess) {
			sargentDoorAgent.getDoorEventInterface().updateFirmwareUpgradeStatusForAccessPoint(
					door.getId(), FirmwareUpgradeStatus.SUCCESS);
		} else if (FirmwareUpgradeStatus.UPLOAD_SUCCESS.equals(door.getFirmwareUpgradeStatus())
				|| FirmwareUpgradeStatus.INPROGRESS.equals(door.getFirmwareUpgradeStatus())) {
			sargentDoorAgent.getDoorEventInterface().updateFirmwareUpgradeStatusForAccessPoint(
					door.getId(), FirmwareUpgradeStatus.FAILED);
		}
	}

	/**
	 * Sorts the attributes into their natural (priority) order
	 * 
	 * @param attributes
	 *            The list of attributes to be handled
	 */
	private void reorderAttributes(List<AccessPointAttribute> attributes) {
		// Natural enum order is declaration order.
		Collections.sort(attributes);
	}

	/**
	 * Move the external serial number to the internal if the internal serial number is not populated.
	 * 
	 * @param attributes The attributes to request
	 * @param result The map containing the result of aforementioned request
	 */
	private void copyExternalSerialNumberToInternalIfNull(List<AccessPointAttribute> attributes, Map<AccessPointAttribute, String> result) {
		// Applies only when both serial attributes were requested. A null internal value, for
		// example from firmware that is not CURRENT or from a timed-out query, is replaced by the
		// external serial.
		if(attributes.contains(AccessPointAttribute.SERIAL_NUMBER_INTERNAL) && attributes.contains(AccessPointAttribute.SERIAL_NUMBER) 
				&& result.get(AccessPointAttribute.SERIAL_NUMBER_INTERNAL) == null && result.get(AccessPointAttribute.SERIAL_NUMBER) != null){
			result.put(AccessPointAttribute.SERIAL_NUMBER_INTERNAL, result.get(AccessPointAttribute.SERIAL_NUMBER));
		}
	}

	/**
	 * A null version gives a null type instead of reaching FIRMWARE, so callers can compare the
	 * type with CURRENT by == without a separate null check.
	 */
	public SerialNumber.FirmwareVersionType findFirmwareVersionType(String firmwareVersion) {
		if (firmwareVersion == null) {
			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug("Could not read which type of firmware that are inside the lock: " +
						sargentDoorAgent.getMiddlewareDoorId());
			}
			return null;
		} else {
			return FIRMWARE.findFirmwareVersionType(firmwareVersion);
		}
	}


	/**
	 * Handles MFG command for retrieving the lock state (straight data from for ex. sensor)
	 */
	private Map<AccessPointAttribute, String> handleLockState() {
		// Sends one manufacturing command and matches the reply by sequence number, not by
		// upstream command type; the reply field is turned into a string through
		// AccessPointLockStateTranslator.
		EnumMap<AccessPointAttribute, String> result = new EnumMap<AccessPointAttribute, String>(AccessPointAttribute.class);

		List<Command> commandList = new LinkedList<Command>();

		ManufacturingCommand mfgCommand = new ManufacturingCommandRetrieveLockState();
		Command retrieveAccessPointStateDataCommand = new CommandMfgCommand(mfgCommand);
		retrieveAccessPointStateDataCommand.setSequenceNumber(sargentDoorAgent.generateSequenceNumber());
		commandList.add(retrieveAccessPointStateDataCommand);


		// The observer is keyed by the sequence number set above, so that number must be assigned
		// before the observer is created.
		ResponseDataObserver<MfgLockStateDataField> mfgLockStateDataObserver = sargentDoorAgent.getResponseObserverFactory().
				createMfgLockStateObserver(sargentDoorAgent, retrieveAccessPointStateDataCommand.getSequenceNumber());

		mfgLockStateDataObserver.startObserving();
		sargentDoorAgent.sendToDoorWithoutHandshake(commandList);
		if(!sargentDoorAgent.waitForCommand(mfgLockStateDataObserver, sargentDoorAgent.getSargentDoorAgentProperties().
				getIpr3ResponseTimeoutNormal(), commandList)) {
			LOGGER.warn("DoorTimeoutCommunicationException for door " + sargentDoorAgent.getMiddlewareDoorId() + " sending command "
					+ " " + mfgCommand.toString());
			throw new DoorTimeoutCommunicationException(sargentDoorAgent.getMiddlewareDoorId());
		}
		MfgLockStateDataField mfgLockStateDataField = mfgLockStateDataObserver.getValue();

		result.put(AccessPointAttribute.LOCK_STATE,
				getAccessPointLockState(mfgLockStateDataField));
		return result;
	}

	/**
	 * Handles MFG command for retrieving the battery level (straight data from for ex. sensor)
	 */
	private Map<AccessPointAttribute, String> handleBatteryLevel() {
		// Same pattern as handleLockState, with the raw ADC manufacturing command and an observer
		// keyed by sequence number.
		EnumMap<AccessPointAttribute, String> result = new EnumMap<AccessPointAttribute, String>(AccessPointAttribute.class);

		List<Command> commandList = new LinkedList<Command>();

		ManufacturingCommand mfgCommand = new ManufacturingCommandGetRawADCData();
		Command getRawADCDataCommand = new CommandMfgCommand(mfgCommand);
		getRawADCDataCommand.setSequenceNumber(sargentDoorAgent.generateSequenceNumber());
		commandList.add(getRawADCDataCommand);

		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("Downstream commands sent. Waiting for response...: "
					+ sargentDoorAgent.getMiddlewareDoorId());
		}

		ResponseDataObserver<MfgRawVoltageDataField> queryRawVoltageDataObserver = sargentDoorAgent.getResponseObserverFactory().
				createRawVoltageDataObserver(sargentDoorAgent, getRawADCDataCommand.getSequenceNumber());
		queryRawVoltageDataObserver.startObserving();

		sargentDoorAgent.sendToDoorWithoutHandshake(commandList);

		if(!sargentDoorAgent.waitForCommand(queryRawVoltageDataObserver, sargentDoorAgent.getSargentDoorAgentProperties().
				getIpr3ResponseTimeoutNormal(), commandList)) {
			LOGGER.warn("DoorTimeoutCommunicationException for door " + sargentDoorAgent.getMiddlewareDoorId() + " sending command "
					+ " " + mfgCommand.toString());
			throw new DoorTimeoutCommunicationException(sargentDoorAgent.getMiddlewareDoorId());
		}

		MfgRawVoltageDataField voltageDataField = queryRawVoltageDataObserver.getValue();

		// Both values come from the same reply, so one round trip fills two attributes.
		result.put(AccessPointAttribute.BATTERY_LEVEL, 
				String.valueOf(voltageDataField.getBatteryVoltage()));
		result.put(AccessPointAttribute.DC_VOLTAGE, 
				String.valueOf(voltageDataField.getAuxiliaryPowerInput()));

		return result;
	}

	/**
	 * Returns an empty map when the radio version does not apply to this lock, although the door
	 * is still looked up. Otherwise the module type, chosen from the internal serial number stored
	 * on the door rather than the one passed in, picks the log source and parsing rules.
	 */
	private Map<AccessPointAttribute, String> handleRadioFirmwareVersion(String controllerFirmware, String internalSerialNumber) {
		EnumMap<AccessPointAttribute, String> result = new EnumMap<AccessPointAttribute, String>(AccessPointAttribute.class);

		boolean isApplicable = isRadioFirmwareVersionApplicable(controllerFirmware, internalSerialNumber);
		Door door = sargentDoorAgent.getDoorEventInterface().getAccessPoint(sargentDoorAgent.getMiddlewareDoorId());
		RadioModule radioModule = RadioModule.getGainspanModule(door.getAttribute(AccessPointAttribute.SERIAL_NUMBER_INTERNAL));
		if (isApplicable) {
			String radioLogs = EMPTY_STRING;
			// This module type has its own log format: only the version and RSSI are read, with no
			// SSID, security type or certificate handling.
			if (radioModule == RadioModule.REDPINE)
			{
				radioLogs= sargentDoorAgent.fetchRadioLogsRedpineNetworkStatus();					

				String radioFirmwareVersion = findRadioFirmwareVersionFromLogsRedpine(radioLogs);
				if (radioFirmwareVersion != null && !radioFirmwareVersion.isEmpty()) {
					result.put(AccessPointAttribute.RADIO_FIRMWARE_VERSION, radioFirmwareVersion);
				}
				String newtworkRSSI = findNetworkRSSIFromLogsRedpine(radioLogs);
				// NETWORK_RSSI is always put, possibly as null, while SSID and security type below
				// are only put when non-empty.
				result.put(AccessPointAttribute.NETWORK_RSSI, newtworkRSSI);				
			}
			else
			{
				radioLogs= sargentDoorAgent.fetchRadioLogs();
				boolean updateSuccess = false;
				String accessPointId = sargentDoorAgent.getMiddlewareDoorId();
				// The log is parsed into command-to-response entries; certificate query entries
				// lead to expiry date updates through the agent.
				Map<String, String> commandExecutionMap = sargentDoorAgent.parseCommandLog(radioLogs);

				for (Map.Entry<String, String> ent : commandExecutionMap.entrySet()) {
					String command = ent.getKey();
					String commandResponse = ent.getValue();
					// The flag is recomputed only for keys starting with a certificate query
					// prefix, and is true when the response mentions OK or ERROR, ignoring case.
					if (command.startsWith(AT_CERT_CA) || command.startsWith(AT_CERT_CLIENT)) {
						updateSuccess = containsIgnoreCase(commandResponse, OK) || containsIgnoreCase(commandResponse, ERROR);
					}
					if (updateSuccess) {
						RADIOLOGGER.debug("radio certiifcate expiry date with Radio firmware version is going to update");
						sargentDoorAgent.updateCertificateExpiryDate(command, commandResponse, accessPointId);
					}
				}
				String radioFirmwareVersion = findRadioFirmwareVersionFromLogs(radioLogs);
				if (radioFirmwareVersion != null && !radioFirmwareVersion.isEmpty()) {
					result.put(AccessPointAttribute.RADIO_FIRMWARE_VERSION, radioFirmwareVersion);
				}
				String newtworkRSSI = findNetworkRSSIFromLogs(radioLogs);
				result.put(AccessPointAttribute.NETWORK_RSSI, newtworkRSSI);

				String newtworkSSID = findNetworkSSIDFromLogs(radioLogs);
				if(!StringUtils.isEmpty(newtworkSSID))
					result.put(AccessPointAttribute.NETWORK_SSID, newtworkSSID);
				
				String newtworkSecurityType = findNetworkSecurityTypeFromLogs(radioLogs);
				if(!StringUtils.isEmpty(newtworkSecurityType))
					result.put(AccessPointAttribute.NETWORK_SECURITY_TYPE, newtworkSecurityType);
			}
		}
		return result;
	}

	/**
	 * A null argument or a FirmwareException from FIRMWARE yields false, so callers cannot tell an
	 * unknown answer from a negative one.
	 */
	private boolean isRadioFirmwareVersionApplicable(String controllerFirmware, String internalSerialNumber) {
		boolean isApplicable = false;
		if ((controllerFirmware != null) && internalSerialNumber != null) {
			try {
				LOGGER.debug("Determining if radio firmware version is applicable for internal serial number :" + internalSerialNumber + " " +
						"and controller firmware version :" + controllerFirmware);
				isApplicable = FIRMWARE.isRadioFirmwareVersionApplicableForLock(internalSerialNumber, controllerFirmware);
			} catch (FirmwareException e) {
				LOGGER.warn("Unable to determine if radio firmware version is applicable :{}", e);
			}
		}
		return isApplicable;
	}

	/**
	 * Reads five characters starting one past the end of the 15-character marker; for example "S2W
	 * APP VERSION:1.2.3" gives "1.2.3". Without the marker the result is empty, and the caller
	 * stores no version.
	 */
	private String findRadioFirmwareVersionFromLogs(String logs) {
		String firmwareVersion = EMPTY_STRING;
		if (logs.contains(RADIO_FW_VERSION_MESSAGE)) {
			int pos = logs.indexOf(RADIO_FW_VERSION_MESSAGE);
			firmwareVersion = logs.substring(pos + 16, pos + 21);
			LOGGER.debug("Radio firmware upgradeindex : " + pos);
			LOGGER.debug("Radio firmware upgrade firmwareVersion : " + firmwareVersion);
		}
		return firmwareVersion;
	}



	private String findRadioFirmwareVersionFromLogsRedpine(String logs) {
		String radioFirmwareVersion = EMPTY_STRING;
		if (logs.contains(REDPINE_RADIO_FW_VERSION_MESSAGE)) {
			int pos = logs.indexOf(REDPINE_RADIO_FW_VERSION_MESSAGE);
			// "OK1610." is 7 characters, so the version is the text after the marker up to the
			// next newline or the end of the log.
			radioFirmwareVersion = StringUtils.substringBefore(logs.substring(pos + 7), "\n");
			LOGGER.debug("Radio firmware upgradeindex : " + pos);
			LOGGER.debug("Radio firmware upgrade firmwareVersion : " + radioFirmwareVersion);
		}
		return radioFirmwareVersion;
	}

	/**
	 * Takes up to four characters starting five past the end of the 4-character marker, clipped to
	 * the log's end, and keeps them only if they parse as an integer. A log without the marker
	 * gives an empty string and so null.
	 */
	private String findNetworkRSSIFromLogsRedpine(String logs) {
		String networkRSSI=EMPTY_STRING;  
		if(logs.contains(RADIO_NETWORK_RSSI_MESSAGE)) {			
			int pos = logs.indexOf(RADIO_NETWORK_RSSI_MESSAGE);
			networkRSSI = logs.substring(pos+9, Math.min(pos + 13, logs.length()));			
		}
		networkRSSI = findNetworkRSSI(networkRSSI);
		return networkRSSI;
	}
	
	/**
	 * Returns null when no token has a value after '=' or when the chosen value is not an integer.
	 */
	private String findNetworkRSSIFromLogs(String logs) {
		String networkRSSI=EMPTY_STRING;
		if(logs.contains(RADIO_NETWORK_RSSI_MESSAGE)) {			
			// Takes the part after '=' in a whitespace-separated token containing "RSSI". For
			// example, "RSSI=-55" gives "-55". The last such token with a value wins.
			String [] splited=logs.split("\\s+");
			for(String token:splited) {
				if(token.contains(RADIO_NETWORK_RSSI_MESSAGE)) {
					String [] rssiArray=token.split("=");
					if (rssiArray.length > 1) {
						networkRSSI=rssiArray[1];
					}
				}
			}
		}
		networkRSSI = findNetworkRSSI(networkRSSI);
		return networkRSSI;
	}
	
	/**
	 * Parses only to validate: the input string is returned unchanged, or null when it is not a
	 * plain decimal int. For example "-61" stays "-61", while "" or "-61dBm" gives null.
	 */
	private String findNetworkRSSI(String networkRSSI) {
		try {
			Integer.parseInt(networkRSSI);
		}
		catch (NumberFormatException e) {
			LOGGER.debug("Received Unknown Radio RSSI value : "+networkRSSI+ ", setting null in db.");
			return null;
		}
		LOGGER.debug("Radio RSSI value : "+networkRSSI);
		return networkRSSI;
	}
	
	/**
	 * An absent marker gives the empty string, which handleRadioFirmwareVersion then leaves out of
	 * the result.
	 */
	private String findNetworkSSIDFromLogs(String logs) {
		String networkSSID=EMPTY_STRING;
		if(logs.contains(RADIO_NETWORK_SSID_MESSAGE)) {
			// Uses the last "SSID" in the log. The value runs from six characters past the marker
			// up to the next double quote, and is trimmed; with no quote there is none.
			int pos = logs.lastIndexOf(RADIO_NETWORK_SSID_MESSAGE);
			int end = logs.indexOf("\"", pos+6);
			networkSSID = end < 0 ? EMPTY_STRING : logs.substring(pos+6, end).trim();
			LOGGER.debug("Radio SSID index : "+pos);
			LOGGER.debug("Radio SSID value : "+networkSSID);
		}
		return networkSSID;
	}
	
	/**
	 * As with SSID, an empty result is not stored by the caller.
	 */
	private String findNetworkSecurityTypeFromLogs(String logs) {
		String networkSecurityType=EMPTY_STRING;
		if(logs.contains(RADIO_NETWORK_SECURITY_MESSAGE)) {
			int pos = logs.indexOf(RADIO_NETWORK_SECURITY_MESSAGE);
			// "SECURITY" is 8 characters. The value starts one character after the marker, runs to
			// the next newline or the end of the log, and is trimmed.
			networkSecurityType = StringUtils.substringBefore(logs.substring(pos+9), "\n").trim();
			LOGGER.debug("Radio Security Type index : "+pos);
			LOGGER.debug("Radio Security Type value : "+networkSecurityType);
		}
		return networkSecurityType;
	}
	
	/**
	 * Sends the plain version query and waits for a QUERYVERSION reply; the value is returned and
	 * also stored on the agent, and a timeout throws. One call to readAccessPointAttributes can
	 * run this up to three times.
	 */
	private Map<AccessPointAttribute, String> handleFirmwareVersion() {
		EnumMap<AccessPointAttribute, String> result = new EnumMap<AccessPointAttribute, String>(AccessPointAttribute.class);

		List<Command> commandList = new LinkedList<Command>();

		Command commandQueryVersion = new CommandQueryVersion();
		commandQueryVersion.setSequenceNumber(sargentDoorAgent.generateSequenceNumber());
		commandList.add(commandQueryVersion);

		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("Downstream commands sent. Waiting for response...: "
					+ sargentDoorAgent.getMiddlewareDoorId());
		}
		ResponseDataObserver<String> queryVersionObserver = 
				sargentDoorAgent.getResponseObserverFactory().createResponseStringDataObserver(
						sargentDoorAgent, commandQueryVersion, UpstreamCommand.UPSTREAMCOMMAND_QUERYVERSION);
		queryVersionObserver.startObserving();
		sargentDoorAgent.sendToDoorWithoutHandshake(commandList);
		if(!sargentDoorAgent.waitForCommand(queryVersionObserver, sargentDoorAgent.getSargentDoorAgentProperties().
				getIpr3ResponseTimeoutNormal(), commandList)) {
			LOGGER.warn("DoorTimeoutCommunicationException for door " + sargentDoorAgent.getMiddlewareDoorId() + " sending command "
					+ " " + commandQueryVersion.getCommand());
			throw new DoorTimeoutCommunicationException(sargentDoorAgent.getMiddlewareDoorId());
		}
		String firmwareVersion = queryVersionObserver.getValue();
		result.put(AccessPointAttribute.FIRMWARE_VERSION, firmwareVersion);
		sargentDoorAgent.setFirmwareVersion(firmwareVersion);
		return result;
	}


	/**
	 * External serial number through the plain query; unlike the internal variant, a timeout here
	 * throws.
	 */
	private Map<AccessPointAttribute, String> handleSerialNumber() {
		EnumMap<AccessPointAttribute, String> result = new EnumMap<AccessPointAttribute, String>(AccessPointAttribute.class);

		List<Command> commandList = new LinkedList<Command>();

		Command commandQuerySerialNumber = new CommandQuerySerialNumber();
		commandQuerySerialNumber.setSequenceNumber(sargentDoorAgent.generateSequenceNumber());
		commandList.add(commandQuerySerialNumber);

		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("Downstream commands sent. Waiting for response...: " + sargentDoorAgent.getMiddlewareDoorId());
		}
		ResponseDataObserver<String> observer = sargentDoorAgent.getResponseObserverFactory().createResponseStringDataObserver(
				sargentDoorAgent, commandQuerySerialNumber, UpstreamCommand.UPSTREAMCOMMAND_QUERYSERIALNUMBER);
		observer.startObserving();
		sargentDoorAgent.sendToDoorWithoutHandshake(commandList);

		if(!sargentDoorAgent.waitForCommand(observer, sargentDoorAgent.getSargentDoorAgentProperties().
				getIpr3ResponseTimeoutNormal(), commandList)) {
			LOGGER.warn("DoorTimeoutCommunicationException for door " + sargentDoorAgent.getMiddlewareDoorId() + " sending command "
					+ " " + CmdCommand.CMD_QUERYSERIALNUMBER);
			throw new DoorTimeoutCommunicationException(sargentDoorAgent.getMiddlewareDoorId());
		}
		String serialNumber = observer.getValue();
		result.put(AccessPointAttribute.SERIAL_NUMBER, serialNumber);
		return result;
	}

	/**
	 * Uses the extended form of the serial query (constructor flag true) and a separate observer
	 * factory method. A timeout is not an error here: it is logged and an empty map is returned,
	 * so get(SERIAL_NUMBER_INTERNAL) on the result yields null.
	 */
	private Map<AccessPointAttribute, String> handleInternalSerialNumber() {
		EnumMap<AccessPointAttribute, String> result = new EnumMap<AccessPointAttribute, String>(AccessPointAttribute.class);
		List<Command> commandList = new LinkedList<Command>();

		Command commandQuerySerialNumber = new CommandQuerySerialNumber(true);
		commandQuerySerialNumber.setSequenceNumber(sargentDoorAgent.generateSequenceNumber());
		commandList.add(commandQuerySerialNumber);

		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("Sending command query internal serial number:" + sargentDoorAgent.getMiddlewareDoorId());
		}

		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("Downstream commands sent. Waiting for response...: " + sargentDoorAgent.getMiddlewareDoorId());
		}
		ResponseDataObserver<String> observer = sargentDoorAgent.getResponseObserverFactory().
				createResponseStringDataObserverIgnoreBadparameterLen(sargentDoorAgent, commandQuerySerialNumber, UpstreamCommand.UPSTREAMCOMMAND_QUERYSERIALNUMBER);
		observer.startObserving();
		sargentDoorAgent.sendToDoorWithoutHandshake(commandList);

		if(!sargentDoorAgent.waitForCommand(observer, sargentDoorAgent.getSargentDoorAgentProperties().
				getIpr3ResponseTimeoutNormal(), commandList)) {
			LOGGER.warn("Unable to fetch internal serial number for door: " + sargentDoorAgent.getMiddlewareDoorId() + "." +
					"This is expected for legacy locks which do not support extended QuerySerialNumber Command.");
		} else {
			String serialNumber = observer.getValue();
			result.put(AccessPointAttribute.SERIAL_NUMBER_INTERNAL, serialNumber);
		}
		return result;
	}

	private String getAccessPointLockState(MfgLockStateDataField mfgLockStateDataField) {
		return String.valueOf(AccessPointLockStateTranslator.
				getAccessPointLockState(mfgLockStateDataField));
	}

	/**
	 * Expects the DOORSTATE item as a byte value, or the cast throws; states not listed map to
	 * NONE, as DOORSTATE_NONE does.
	 */
	private AccessPointDoorState getAccessPointDoorState(ConfigParameterValue configParameterValue) {
		ConfigParameterValueByte configParameterValueByte = (ConfigParameterValueByte) configParameterValue;
		DoorState state = DoorState.intToEnum(configParameterValueByte.getValue());
		switch (state) {
		case DOORSTATE_NONE:
			return AccessPointDoorState.NONE;
		case DOORSTATE_SECURED:
			return AccessPointDoorState.CLOSED;
		case DOORSTATE_DOORFORCED:
			return AccessPointDoorState.FORCED_OPEN;
		case DOORSTATE_KEYOVERRIDE:
			return AccessPointDoorState.OPEN;
		case DOORSTATE_DOORAJAR:
			return AccessPointDoorState.DOOR_HELD;
		default:
			return AccessPointDoorState.NONE;
		}
	}

	/**
	 * Divides the raw reading by 100; for example 1250 becomes "12.5" and 0 becomes "0.0".
	 */
	private String getCalculatedVoltage(int configParameterVoltageValue) {
		return String.valueOf(Double.valueOf(configParameterVoltageValue) / 100.0);
	}

	/**
	 * Gets the configuration item values for the attributes of the parameter.
	 * Config items are requested in batches of at most five. Scheduler config items
	 * are collected into accessPointAttributeConfigurations by handleConfigItems, and
	 * once all configuration items are obtained they are used to set the expected
	 * online time and scheduler type in the result map.
	 * @param configItemList
	 * @return
	 */
	private Map<AccessPointAttribute, String> handleAllConfigItems(List<ConfigItem> configItemList) {
		EnumMap<AccessPointAttribute, String> result = new EnumMap<AccessPointAttribute, String>(AccessPointAttribute.class);
		EnumMap<ConfigItem, ConfigParameterValue> accessPointAttributeConfigurations = new EnumMap<ConfigItem, ConfigParameterValue>(ConfigItem.class);
		// Sends at most five items per command: twelve items go as indexes 0 to 4, 5 to 9 and 10
		// to 11. Scheduler values from every batch gather in the shared map, so the online time is
		// computed only after the last batch.
		int size = configItemList.size();
		if (size > 5) {
			for (int i = 0; i < size; i = i + 5) {
				int end = i + 5;
				if (end > size)
					end = size;
				result.putAll(handleConfigItems(configItemList.subList(i, end), accessPointAttributeConfigurations));
			}
		} else {
			result.putAll(handleConfigItems(configItemList, accessPointAttributeConfigurations));
		}
		// getNextOnlineTime gives null when no scheduler values were read, for the HARDON,
		// COMMUSER and OFF types, or when no future slot is found; the result then holds an empty
		// string.
		String nextOnlineTime = getNextOnlineTime(accessPointAttributeConfigurations);
		if (nextOnlineTime != null) {
			result.put(AccessPointAttribute.EXPECTED_ONLINE_TIME, nextOnlineTime);
		} else {
			result.put(AccessPointAttribute.EXPECTED_ONLINE_TIME, EMPTY_STRING);
		}
		ConfigParameterValue configParameterValue = accessPointAttributeConfigurations.get(ConfigItem.CONFIGITEM_SCHEDULER_TYPE);
		
		if (configParameterValue != null) {
			// Reported as the raw byte number from the lock, not as the enum name.
			ConfigParameterValueByte configParameterValueByte = (ConfigParameterValueByte)configParameterValue;
			result.put(AccessPointAttribute.SCHEDULER_TYPE, String.valueOf(configParameterValueByte.getValue()));
		}
		else {
			result.put(AccessPointAttribute.SCHEDULER_TYPE, EMPTY_STRING);
		}
		return result;
	}

	/**
	 * Sends the {@link ConfigItem} we want to retrieve to the door and returns the
	 * resulting values in an {@link EnumMap}. Scheduler values are put into
	 * nextOnlineTimeResult instead.
	 * 
	 * @param configItemList
	 * @return
	 */
	private Map<AccessPointAttribute, String> handleConfigItems(List<ConfigItem> configItemList,
			Map<ConfigItem, ConfigParameterValue> nextOnlineTimeResult) {
		// One GET_CONFIG command carries the whole list and is answered by a QUERYCONFIG reply
		// with one value per item. Each value must have the concrete type its item implies, or the
		// cast below throws ClassCastException.
		EnumMap<AccessPointAttribute, String> result = new EnumMap<AccessPointAttribute, String>(AccessPointAttribute.class);
		List<Command> commandList = new LinkedList<Command>();

		Command commandGetConfig = new CommandGetConfig(configItemList);
		commandGetConfig.setSequenceNumber(sargentDoorAgent.generateSequenceNumber());
		commandList.add(commandGetConfig);

		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("Downstream commands sent. Waiting for response...: " + sargentDoorAgent.getMiddlewareDoorId());
		}

		ResponseDataObserver<List<ConfigParameterValue>> configItemResponeObserver = 
				sargentDoorAgent.getResponseObserverFactory().createResponseConfigItemDataObserver(
						sargentDoorAgent, commandGetConfig, UpstreamCommand.UPSTREAMCOMMAND_QUERYCONFIG);
		configItemResponeObserver.startObserving();
		sargentDoorAgent.sendToDoorWithoutHandshake(commandList);
		if(!sargentDoorAgent.waitForCommand(configItemResponeObserver, sargentDoorAgent.getSargentDoorAgentProperties().
				getIpr3ResponseTimeoutNormal(), commandList)) {
			LOGGER.warn("DoorTimeoutCommunicationException for door " + sargentDoorAgent.getMiddlewareDoorId() + " sending command "
					+ " " + commandGetConfig.getCommand());
			throw new DoorTimeoutCommunicationException(sargentDoorAgent.getMiddlewareDoorId());
		}

		List<ConfigParameterValue> configParameterValues = configItemResponeObserver.getValue();
		// Values whose items are not handled below are ignored.
		for (ConfigParameterValue configParameterValue : configParameterValues) {
			switch (configParameterValue.getConfigItem()) {
			case CONFIGITEM_VOLTAGE_AUXILIARY:
				LOGGER.debug("CONFIGITEM_VOLTAGE_AUXILIARY for serial number : " 
						+ sargentDoorAgent.getSerialNumber().getSerialNumber() + "config values :" + configParameterValue.toString());
				ConfigParameterValueShort configParameterAuxVoltageShort = (ConfigParameterValueShort) configParameterValue;
				result.put(AccessPointAttribute.DC_VOLTAGE, getCalculatedVoltage(configParameterAuxVoltageShort.getValue()));
				break;
			case CONFIGITEM_VOLTAGE_BATTERIES:
				LOGGER.debug("CONFIGITEM_VOLTAGE_BATTERIES for serial number : " 
						+ sargentDoorAgent.getSerialNumber().getSerialNumber() + "config values :" + configParameterValue.toString());
				ConfigParameterValueShort configParameterBatteryVoltageValueShort = (ConfigParameterValueShort) configParameterValue;
				result.put(AccessPointAttribute.BATTERY_LEVEL, getCalculatedVoltage(configParameterBatteryVoltageValueShort.getValue()));
				break;
			case CONFIGITEM_VOLTAGE_COINCELL:
				LOGGER.debug("CONFIGITEM_VOLTAGE_COINCELL for serial number : " 
						+ sargentDoorAgent.getSerialNumber().getSerialNumber() + "config values :" + configParameterValue.toString());
				ConfigParameterValueShort configParameterCoinCellVoltageValueShort = (ConfigParameterValueShort) configParameterValue;
				result.put(AccessPointAttribute.COIN_CELL_VOLTAGE, getCalculatedVoltage(configParameterCoinCellVoltageValueShort.getValue()));
				break;
			case CONFIGITEM_NVRAMDIRTY:
				ConfigParameterValueBoolean configParameterValueBoolean = 
				(ConfigParameterValueBoolean) configParameterValue;
				LOGGER.warn("CONFIGITEM_NVRAMDIRTY for serial number : " 
						+ sargentDoorAgent.getSerialNumber().getSerialNumber() + " config values : " 
						+ configParameterValue.toString() + " for Door : " + sargentDoorAgent.getMiddlewareDoorId());
				result.put(AccessPointAttribute.FIRMWARE_TAMPERED, Boolean.toString(configParameterValueBoolean.getValue()));
				
				// Besides the result entry, the tamper flag is pushed to the agent.
				sargentDoorAgent.setDoorTamperedStatus(configParameterValueBoolean.getValue());
				
				break;
			case CONFIGITEM_BATTERY_LOW:
				ConfigParameterValueBoolean configParameterBatteryLowBoolean = (ConfigParameterValueBoolean) configParameterValue;
				result.put(AccessPointAttribute.BATTERY_STATUS, 
						configParameterBatteryLowBoolean.getValue() ? BatteryStatus.LOW.name() : BatteryStatus.HIGH.name());
				break;
			case CONFIGITEM_LOCKDESCRIPTION:
				ConfigParameterValueString configParameterValueString = (ConfigParameterValueString) configParameterValue;
				Door door = sargentDoorAgent.getDoorEventInterface().getAccessPoint(sargentDoorAgent.getMiddlewareDoorId());
				// For a "dsr.type" of OTA, ignoring case, the lock's description only fills an
				// empty stored description, so a description already on the door is kept; for
				// other types the lock's value is always returned.
				if ("OTA".equalsIgnoreCase(sargentDoorAgent.getDsrProperties().getProperty("dsr.type"))) {
                    if (StringUtils.isEmpty(door.getAttribute(AccessPointAttribute.DESCRIPTION))) {
                        result.put(AccessPointAttribute.DESCRIPTION, configParameterValueString.getValue());
                    }
                } else {
                    result.put(AccessPointAttribute.DESCRIPTION, configParameterValueString.getValue());
                }
				
				break;
			case CONFIGITEM_DOORSTATE:
				result.put(AccessPointAttribute.DOOR_STATE, String.valueOf(getAccessPointDoorState(configParameterValue)));
				break;
			case CONFIGITEM_SCHEDULER_TYPE:
				// Scheduler values go into the caller's map, not into result, so
				// handleAllConfigItems can combine them across batches.
				nextOnlineTimeResult.put(ConfigItem.CONFIGITEM_SCHEDULER_TYPE, configParameterValue);
				break;
			case CONFIGITEM_SCHEDULER_PERIOD:
				nextOnlineTimeResult.put(ConfigItem.CONFIGITEM_SCHEDULER_PERIOD, configParameterValue);
				break;
			case CONFIGITEM_SCHEDULER_DOW:
				nextOnlineTimeResult.put(ConfigItem.CONFIGITEM_SCHEDULER_DOW, configParameterValue);
				break;
			case CONFIGITEM_SCHEDULER_HOD:
				nextOnlineTimeResult.put(ConfigItem.CONFIGITEM_SCHEDULER_HOD, configParameterValue);
				break;
			case CONFIGITEM_SCHEDULER_DOM:
				nextOnlineTimeResult.put(ConfigItem.CONFIGITEM_SCHEDULER_DOM, configParameterValue);
				break;
			case CONFIGITEM_SCHEDULER_HM1:
				nextOnlineTimeResult.put(ConfigItem.CONFIGITEM_SCHEDULER_HM1, configParameterValue);
				break;
			case CONFIGITEM_SCHEDULER_HM2:
				nextOnlineTimeResult.put(ConfigItem.CONFIGITEM_SCHEDULER_HM2, configParameterValue);
				break;
			case CONFIGITEM_SCHEDULER_HM3:
				nextOnlineTimeResult.put(ConfigItem.CONFIGITEM_SCHEDULER_HM3, configParameterValue);
				break;
			case CONFIGITEM_SCHEDULER_HM4:
				nextOnlineTimeResult.put(ConfigItem.CONFIGITEM_SCHEDULER_HM4, configParameterValue);
				break;
			default:
				break;
			}
		}

		return result;
	}

	/**
	 * Turns scheduler values into the next time the lock is expected online, formatted as "dd MMM
	 * yyyy HH:mm" in the default locale and time zone, or null. The type item is read without a
	 * check, so it must be present whenever the map is non-empty; readAccessPointAttributes always
	 * queues it together with the other scheduler items.
	 */
	private String getNextOnlineTime(Map<ConfigItem, ConfigParameterValue> nextOnlineTimeResult) {
		if (CollectionUtils.isEmpty(nextOnlineTimeResult)) {
			return null;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
		int schedulerTypeValue = ((ConfigParameterValueByte) nextOnlineTimeResult.get(ConfigItem.CONFIGITEM_SCHEDULER_TYPE)).getValue();
		SchedulerType schedulerType = SchedulerType.intToEnum(schedulerTypeValue);

		ConfigParameterValueShort hoursMinutes1 = (ConfigParameterValueShort) nextOnlineTimeResult.get(ConfigItem.CONFIGITEM_SCHEDULER_HM1);
		ConfigParameterValueShort hoursMinutes2 = (ConfigParameterValueShort) nextOnlineTimeResult.get(ConfigItem.CONFIGITEM_SCHEDULER_HM2);
		ConfigParameterValueShort hoursMinutes3 = (ConfigParameterValueShort) nextOnlineTimeResult.get(ConfigItem.CONFIGITEM_SCHEDULER_HM3);
		ConfigParameterValueShort hoursMinutes4 = (ConfigParameterValueShort) nextOnlineTimeResult.get(ConfigItem.CONFIGITEM_SCHEDULER_HM4);

		// HARDON, COMMUSER and OFF have no computable time and end with null.
		if (SchedulerType.SCHEDULERTYPE_HARDON.equals(schedulerType)) {

		} else if (SchedulerType.SCHEDULERTYPE_SIMPLE.equals(schedulerType)) {
			if (validateRequired(nextOnlineTimeResult, ConfigItem.CONFIGITEM_SCHEDULER_PERIOD)) {
				int schedulerPeriod = ((ConfigParameterValueShort) nextOnlineTimeResult.get(ConfigItem.CONFIGITEM_SCHEDULER_PERIOD)).getValue();
				// SIMPLE: now plus the period in minutes, and a period of 0 gives no time; for
				// example a period of 90 read at 10:00 gives 11:30 the same day.
				if (schedulerPeriod != 0) {
					Calendar nextOnlineTime = Calendar.getInstance();
					nextOnlineTime.add(Calendar.MINUTE, schedulerPeriod);
					return dateFormat.format(nextOnlineTime.getTime());
				}
			}
		} else if (SchedulerType.SCHEDULERTYPE_DOM.equals(schedulerType)) {
			if (validateRequired(nextOnlineTimeResult, ConfigItem.CONFIGITEM_SCHEDULER_DOM)) {
				// DOM: the value is a bit mask of days of the month, bit 0 for the 1st, and 0
				// gives no time; for example 0x5 selects the 1st and 3rd.
				int dayOfMonth = (int) ((ConfigParameterValueInt) nextOnlineTimeResult.get(ConfigItem.CONFIGITEM_SCHEDULER_DOM)).getValue();
				if (dayOfMonth != 0) {
					Calendar nextOnlineTime = getOnlineTimeDayOfMonth(dayOfMonth, sortHoursMinutes(hoursMinutes1, hoursMinutes2, hoursMinutes3, hoursMinutes4));
					if (nextOnlineTime != null) {
						return dateFormat.format(nextOnlineTime.getTime());
					}
				}
			}
		} else if (SchedulerType.SCHEDULERTYPE_DOW.equals(schedulerType)) {
			if (validateRequired(nextOnlineTimeResult, ConfigItem.CONFIGITEM_SCHEDULER_DOW)) {
				// DOW: the value is a bit mask by Calendar day of week, bit 0 for Sunday through
				// bit 6 for Saturday; for example 0x22 selects Monday and Friday.
				int dayOfWeek = ((ConfigParameterValueByte) nextOnlineTimeResult.get(ConfigItem.CONFIGITEM_SCHEDULER_DOW)).getValue();
				if (dayOfWeek != 0) {
					Calendar nextOnlineTime = getOnlineTimeDayOfWeek(dayOfWeek, sortHoursMinutes(hoursMinutes1, hoursMinutes2, hoursMinutes3, hoursMinutes4));
					if (nextOnlineTime != null) {
						return dateFormat.format(nextOnlineTime.getTime());
					}
				}
			}
		} else if (SchedulerType.SCHEDULERTYPE_COMMUSER.equals(schedulerType)) {
			
		} else if (SchedulerType.SCHEDULERTYPE_HOD.equals(schedulerType)) {
			// HOD: needs both the day mask and the hex string of five-minute slots; an empty
			// string or a zero mask gives no time.
			if (validateRequired(nextOnlineTimeResult, ConfigItem.CONFIGITEM_SCHEDULER_DOW)
					&& validateRequired(nextOnlineTimeResult, ConfigItem.CONFIGITEM_SCHEDULER_HOD)) {
				int daysOfWeek = ((ConfigParameterValueByte) nextOnlineTimeResult.get(ConfigItem.CONFIGITEM_SCHEDULER_DOW)).getValue();
				String hoursOfDay = ((ConfigParameterValueHexString) nextOnlineTimeResult.get(ConfigItem.CONFIGITEM_SCHEDULER_HOD)).getValue();
				if (daysOfWeek != 0 && !hoursOfDay.isEmpty()) {
					Calendar nextOnlineTime = onlineTimeFromDayOfWeekAndHourOfDay(daysOfWeek, hoursOfDay);
					if (null != nextOnlineTime) {
						return dateFormat.format(nextOnlineTime.getTime());
					}
				}
			}
		} else if (SchedulerType.SCHEDULERTYPE_OFF.equals(schedulerType)) {
			
		}

		return null;
	}

	/**
	 * Walks today and the next seven days from midnight. On each day whose bit is set in
	 * daysOfWeek, every hex byte of hoursOfDay gives eight slots, lowest bit first, each five
	 * minutes after the previous one, so slot n is 5·n minutes after midnight and "0001" marks
	 * slot 8, 00:40. The first marked slot later than now is returned; the eighth day lets today's
	 * passed slots come back a week later.
	 */
	private Calendar onlineTimeFromDayOfWeekAndHourOfDay(int daysOfWeek, String hoursOfDay) {
		Calendar nextOnlineTime = Calendar.getInstance();
		Calendar currentTime = Calendar.getInstance();
		for (int i = 0; i < 8; i++) {
			// Time fields are reset every day because the previous day's slot loop moved the clock
			// forward.
			nextOnlineTime.set(Calendar.HOUR_OF_DAY, 0);
			nextOnlineTime.set(Calendar.SECOND, 0);
			nextOnlineTime.set(Calendar.MINUTE, 0);
			nextOnlineTime.add(Calendar.DAY_OF_MONTH, i == 0 ? 0 : 1);
			int weekDayOfGivenDate = nextOnlineTime.get(Calendar.DAY_OF_WEEK);
			int bitValue = (1 << (weekDayOfGivenDate - 1));
			if ((daysOfWeek & bitValue) == bitValue) {
				for (int j = 0; j <= hoursOfDay.length() - 2; j = j + 2) {
					String substring = hoursOfDay.substring(j, j + 2);
					int value = Integer.parseInt(substring, 16);
					for (int k = 0; k < 8; k++) {
						bitValue = (1 << k);
						nextOnlineTime.add(Calendar.MINUTE, (j == 0 && k == 0 ? 0 : 5));
						if (nextOnlineTime.after(currentTime) && (value & bitValue) == bitValue) {
							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug("Next online time is found at : " + nextOnlineTime.get(Calendar.DAY_OF_MONTH) + " " + nextOnlineTime.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH) + " " + nextOnlineTime.get(Calendar.HOUR_OF_DAY) + " "
										+ nextOnlineTime.get(Calendar.MINUTE));
							}
							return nextOnlineTime;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Checks today and the next seven days. On a day whose bit is set it tries the times in the
	 * given order, taking the hour from byte 3 and the minute from byte 2 of each value's byte
	 * array, and returns the first one later than now. Null entries and entries whose hour and
	 * minute are both zero are skipped.
	 */
	private Calendar getOnlineTimeDayOfWeek(int dayOfWeek, ConfigParameterValueShort ... hoursMinutes) {
		Calendar currentTime = Calendar.getInstance();
		Calendar nextOnlineTime = Calendar.getInstance();
		for (int i = 0; i < 8; i++) {
			nextOnlineTime.add(Calendar.DAY_OF_MONTH, i == 0 ? 0 : 1);
			int weekDayOfGivenDate = nextOnlineTime.get(Calendar.DAY_OF_WEEK);
			int value = 1 << (weekDayOfGivenDate - 1);
			if ((dayOfWeek & value) == value) {
				for (int j = 0; j < hoursMinutes.length; j++) {
					if (hoursMinutes[j] != null) {
						byte [] hmArrray = hoursMinutes[j].toByteArray();
						if (!(hmArrray[3] == 0 && hmArrray[2] == 0)) {
							nextOnlineTime.set(Calendar.HOUR_OF_DAY, hmArrray[3]);
							nextOnlineTime.set(Calendar.MINUTE, hmArrray[2]);
							if (currentTime.before(nextOnlineTime)) {
								return nextOnlineTime;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Same search by day of month; bit d-1 of dayOfMonth selects day d, and looking 62 days ahead
	 * covers the rest of this month and all of the next one.
	 */
	private Calendar getOnlineTimeDayOfMonth(int dayOfMonth, ConfigParameterValueShort ... hoursMinutes) {
		Calendar nextOnlineTime = Calendar.getInstance();
		Calendar currentTime = Calendar.getInstance();
		for (int i = 0; i < 62; i++) {
			nextOnlineTime.add(Calendar.DAY_OF_MONTH, i == 0 ? 0 : 1);
			int dayOfGivenDate = nextOnlineTime.get(Calendar.DAY_OF_MONTH);
			int value = 1 << (dayOfGivenDate - 1);
			if ((dayOfMonth & value) == value) {
				for (int j = 0; j < hoursMinutes.length; j++) {
					if (hoursMinutes[j] != null) {
						byte [] hmArrray = hoursMinutes[j].toByteArray();
						if (!(hmArrray[3] == 0 && hmArrray[2] == 0)) {
							nextOnlineTime.set(Calendar.HOUR_OF_DAY, hmArrray[3]);
							nextOnlineTime.set(Calendar.MINUTE, hmArrray[2]);
							if (currentTime.before(nextOnlineTime)) {
								return nextOnlineTime;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Sorts the given array in place by raw value, ascending, so the day searches try the times in
	 * that order.
	 */
	private ConfigParameterValueShort[] sortHoursMinutes(ConfigParameterValueShort ... hoursMinutes) {
		Arrays.sort(hoursMinutes, (b1, b2) -> b1.getValue()-b2.getValue());
		return hoursMinutes;
	}

	/**
	 * True only if every given item has a non-null value in the map; with no items it is true.
	 */
	private boolean validateRequired(Map<ConfigItem, ConfigParameterValue> nextOnlineTimeResult, ConfigItem ...configItems) {
		for (int i = 0; i < configItems.length; i++) {
			if (nextOnlineTimeResult.get(configItems[i]) == null) return false;
		}
		return true;
	}
	
	private boolean containsIgnoreCase(String str, String searchStr)  {
		return StringUtils.containsIgnoreCase(str, searchStr);
	}

	/**
	 * Reads one credential controller value in three steps: a begin-config command, the query for
	 * the item, and an end-config command, the first and last each waiting for OK with a
	 * handshake. The query waits with a fixed 10000 instead of the configured timeout. An
	 * UnrecoverableDoorCommunicationException there is logged and swallowed, leaving the attribute
	 * out of the result.
	 */
	private Map<AccessPointAttribute, String> handlePnDetails(
			CredentialCtrlConfigItem credentialctrlconfigitem, AccessPointAttribute accessPointAttribute) {

		LOGGER.info(HidFileUtil.log(sargentDoorAgent.getMiddlewareDoorId(), serialNumber, sargentDoorAgent.getSessionId(),
				" CommandCredentialCtrlConfig Start handlePnDetails for : " + credentialctrlconfigitem.toString()));
		EnumMap<AccessPointAttribute, String> result = new EnumMap<AccessPointAttribute, String>(
				AccessPointAttribute.class);

		List<Command> commandList = new ArrayList<>();

		sargentDoorAgent.sendHandshake();
		CommandCredentialCtrlConfig commandCredentialCtrlConfig = new CommandCredentialCtrlConfig();
		commandCredentialCtrlConfig.addCredentialCtrlConfigParameterValue(
				new CredentialCtrlConfigParameterValue(CredentialCtrlConfigItem.CREDENTIALCTRLCONFIGITEM_BEGINCONFIG));
		commandCredentialCtrlConfig.setSequenceNumber(sargentDoorAgent.generateSequenceNumber());

		sargentDoorAgent.sendCommandToLockWaitforOkWithHandshake(commandCredentialCtrlConfig);

		commandCredentialCtrlConfig = new CommandCredentialCtrlConfig();
		commandCredentialCtrlConfig.addCredentialCtrlConfigParameterValue(
				new CredentialCtrlConfigParameterValue(credentialctrlconfigitem));
		commandCredentialCtrlConfig.setSequenceNumber(sargentDoorAgent.generateSequenceNumber());

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Downstream commands sent. Waiting for response...: "
					+ sargentDoorAgent.getMiddlewareDoorId());
		}
		// Built directly with a credential controller parser instead of through the agent's
		// observer factory.
		ResponseHasdataObserver<String> observer = new ResponseHasdataObserver<String>(sargentDoorAgent,
				commandCredentialCtrlConfig, UpstreamCommand.UPSTREAMCOMMAND_CREDENTIALCTRLCONFIG, new CredentialContollerParser());
		commandList.add(commandCredentialCtrlConfig);
		observer.startObserving();
		sargentDoorAgent.sendToDoorWithoutHandshake(commandList);
		try {
			boolean waitResult = sargentDoorAgent.waitForCommand(observer, 10000, commandList);
			if (!waitResult) {
				LOGGER.warn("DoorTimeoutCommunicationException for door " + sargentDoorAgent.getMiddlewareDoorId() + " sending command "
						+ " " + CmdCommand.CMD_CREDENTIALCTRLCONFIG);
				throw new DoorTimeoutCommunicationException(sargentDoorAgent.getMiddlewareDoorId());
			}
			String value = observer.getValue();

			// A null reply value leaves the attribute absent rather than mapping it to null.
			if (value != null) {
				result.put(accessPointAttribute, value);
			}

		} catch (UnrecoverableDoorCommunicationException e) {
			// The intermediate firmware upgrade reason only changes the log message; in both cases
			// the method continues to end-config.
			if (DoorCommunicationErrorReason.INTERMEDIATE_FW_UPGRADE.equals(e.getErrorReason())) {
				LOGGER.warn("No harware response for CC enable unit. Ingore the error and continue");
			} else {
				LOGGER.warn("Could not read " + accessPointAttribute + " from the credential controller: " + e.getErrorReason());
			}
		}

		// Sent after a caught failure too, so the configuration session opened above is closed.
		commandCredentialCtrlConfig = new CommandCredentialCtrlConfig();
		commandCredentialCtrlConfig.addCredentialCtrlConfigParameterValue(
				new CredentialCtrlConfigParameterValue(CredentialCtrlConfigItem.CREDENTIALCTRLCONFIGITEM_ENDCONFIG));
		commandCredentialCtrlConfig.setSequenceNumber(sargentDoorAgent.generateSequenceNumber());
		sargentDoorAgent.sendCommandToLockWaitforOkWithHandshake(commandCredentialCtrlConfig);

		LOGGER.info(HidFileUtil.log(sargentDoorAgent.getMiddlewareDoorId(), serialNumber, sargentDoorAgent.getSessionId(),
				" CommandCredentialCtrlConfig End handlePnDetails for : " + credentialctrlconfigitem.toString()));
		return result;
	}

	/**
	 * Reads the HARDWARE_OPTIONS_MFG config item and tests one bit. The hex reply is cut to its
	 * last four digits, its two bytes are swapped and 0x2000 is tested: "0120" becomes "2001",
	 * which has the bit, so the result is true, while "2001" becomes "0120", so false. A null,
	 * empty or shorter reply throws R3CommandsException.
	 */
	public boolean getHardwareOptionsMfg() throws R3CommandsException
	{
		CommandGetConfig commandGetConfig = new CommandGetConfig(ConfigItem.CONFIGITEM_HARDWARE_OPTIONS_MFG);
		String hexResponse = executeForByteArrayConfig(commandGetConfig, UpstreamCommand.UPSTREAMCOMMAND_QUERYCONFIG);
		if(hexResponse!=null && !hexResponse.isEmpty() && hexResponse.length()>=4){
			if(hexResponse.length()>4)
			{
				hexResponse = hexResponse.substring(hexResponse.length()-4 );
			}
			String updatedResponse = hexResponse.substring(2)+hexResponse.substring(0,2);
			if((Integer.parseInt(updatedResponse,16) & Integer.parseInt("2000",16))==0)
			{
				LOGGER.debug("hardware options mfg response false.");
				return false;
			}
			LOGGER.debug("hardware options mfg response true.");
			return true;
		}
		throw new R3CommandsException("could not fetch HardwareOptionsMfg command response");
	}

	protected String executeForByteArrayConfig(Command command, UpstreamCommand upstreamCommand) throws R3CommandsException {
		// Both arguments must be non-null; executeAndGetResponse then waits using the agent's
		// normal response timeout.
		ValidationUtil.validateNotNull(command, "command can't be null");
		ValidationUtil.validateNotNull(upstreamCommand, "upstreamCommand can't be null");

		return executeAndGetResponse(command, CommunicationSettings.INSTANCE.getLockTimeout());
	}
	
	/**
	 * Returns the byte form of the HARDWARE_OPTIONS_MFG value from the QUERYCONFIG reply as hex;
	 * when several entries match, the last one wins.
	 */
	private String executeAndGetResponse(Command command, int delay)
			throws DoorCommunicationException {
		byte[] response=null;
		List<Command> commandList = new LinkedList<Command>();

		commandList.add(command);
		command.setSequenceNumber(sargentDoorAgent.generateSequenceNumber());

		ResponseDataObserver<List<ConfigParameterValue>> configItemResponeObserver = 
				sargentDoorAgent.getResponseObserverFactory().createResponseConfigItemDataObserver(
						sargentDoorAgent, command, UpstreamCommand.UPSTREAMCOMMAND_QUERYCONFIG);
		configItemResponeObserver.startObserving();
		sargentDoorAgent.sendToDoorWithoutHandshake(commandList);
		if(!sargentDoorAgent.waitForCommand(configItemResponeObserver, sargentDoorAgent.getSargentDoorAgentProperties().
				getIpr3ResponseTimeoutNormal(), commandList)) {
			LOGGER.warn("DoorTimeoutCommunicationException for door " + sargentDoorAgent.getMiddlewareDoorId() + " sending command "
					+ " " + command.getCommand());
			throw new DoorTimeoutCommunicationException(sargentDoorAgent.getMiddlewareDoorId());
		}

		List<ConfigParameterValue> configParameterValues = configItemResponeObserver.getValue();
		for (ConfigParameterValue configParameterValue : configParameterValues) {
			if(ConfigItem.CONFIGITEM_HARDWARE_OPTIONS_MFG==configParameterValue.getConfigItem()) {
				LOGGER.debug("CONFIGITEM_HARDWARE_OPTIONS_MFG for serial number : " 
						+ sargentDoorAgent.getSerialNumber().getSerialNumber() + " config values :" + configParameterValue.toString());
				ConfigParameterValueShort configParameterValueShort = (ConfigParameterValueShort) configParameterValue;
				response = configParameterValueShort.toByteArray();
			}
		}

		return HexStringUtils.toHex(response);
	}
	
	/**
	 * At or above FirmwareVersion's threshold, the lock is asked directly and its answer is
	 * returned as is. Below the threshold, or when that query throws R3CommandsException, the
	 * decision falls back to matching the serial number's human interface against the 0x40
	 * qualifier.
	 */
	public boolean islockHumanInterfaceCredentialControllerType(final String serialNumber,String fwVersion) {
		if (getControllerFwVersion(fwVersion) >= FirmwareVersion.getFirmwareSupportsHardwareOptionsMfg()) {
			LOGGER.debug("current firmware version is greater than or equal to:: "
					+ FirmwareVersion.getFirmwareSupportsHardwareOptionsMfg()
					+ ", hence making a DSR call to identify whether controller is CC controller or not.");
			try {
				return getHardwareOptionsMfg();
			} catch (R3CommandsException e) {
				LOGGER.error("Could not fetch CC controller status due to:: " + e.getMessage());
			}
		}

		return HumanInterface.ishumanInterfaceMatchesQualifier(serialNumber,CREDENTIAL_CONTROLLER_HUMAN_INTERFACE_QUALIFIER);	
	}

	/**
	 * Reads the characters at indexes 11 to 14 as a decimal number, so a string with "0412" there
	 * gives 412. A string shorter than 15 characters throws StringIndexOutOfBoundsException, and
	 * non-digits throw NumberFormatException.
	 */
	public static int getControllerFwVersion(String firmware) {
		return Integer.parseInt(firmware.substring(11, 15));
	}
	
}
