/*
 * Holds the timing and firmware-upload settings for the door agent, together with shared constants
 * for its messages. The constructor fixes the handshake, normal, short and extended timeouts and
 * the send-attempt limit, which have getters only. The very-short timeout and
 * ipr3ResponseTimeoutCcFwUpload keep their initial values, while the other firmware-upload fields
 * and the double-extended timeout start from defaults that setters may change.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.sargent.r3.generated.ConfigItem;

import java.util.Date;

/**
 * Response timeout and firmware upload settings.
 */
public class SargentDoorAgentProperties {

	private long  ipr3ResponseTimeoutHandshake;
	private long  ipr3LostPacketWorkaroundMaxSendAttempts;
	private int ipr3ResponseTimeoutNormal;
	private int ipr3ResponseTimeoutVeryShort=500;
	/**
	 * Field initializers run before the constructor body, which then overwrites short and extended
	 * with its arguments, so the getters return the values passed in.
	 */
	private int ipr3ResponseTimeoutShort=1*1000;
	private int ipr3ResponseTimeoutExtended=120*1000;
	/**
	 * The fw upload and double-extended values start at 25000 and 300000 and change only through
	 * their setters.
	 */
	private int ipr3ResponseTimeoutFwUpload=25*1000;
	private int ipr3ResponseTimeoutDoubleExtended=300*1000;

	/**
	 * A fixed instant given in milliseconds since the epoch.
	 */
	public static final Date MINIMAL_DATE = new Date(950025799850L);
	/**
	 * Holds the name string of the ConfigItem constant, not the constant itself, so it follows any
	 * rename of that constant.
	 */
	public static final String NVRAM_DIRTY = ConfigItem.CONFIGITEM_NVRAMDIRTY.name();
	public static final String DOWNSTREAM_COMMANDS_SENT_WAITING_FOR_RESPONSE = "Downstream commands sent. Waiting for response...";
	public static final String SENDING_COMMAND = " sending command  " ;
	public static final String DOOR_TIMEOUT_COMMUNICATION_EXCEPTION_FOR_DOOR = "DoorTimeoutCommunicationException for door ";
	public static final long MILLISECONDS_PER_SECOND = 1000L;

	//START FW UPLOAD
	private int ipR3firmwareBytePerPacket=96;
	private boolean ipR3sendsingleByteInEachfwPkt=false;
	private int ipr3fwStartPktTimeout=30;
	private int ipr3ResponseTimeoutCcFwUpload=60;
	//END FW UPLOAD


	public SargentDoorAgentProperties(long ipr3ResponseTimeoutHandshake, int ipr3ResponseTimeoutNormal, int ipr3ResponseTimeoutShort, int ipr3ResponseTimeoutExtended, long ipr3LostPacketWorkaroundMaxSendAttempts) {
		this.ipr3ResponseTimeoutHandshake = ipr3ResponseTimeoutHandshake;
		this.ipr3ResponseTimeoutNormal = ipr3ResponseTimeoutNormal;
		this.ipr3ResponseTimeoutShort = ipr3ResponseTimeoutShort;
		this.ipr3ResponseTimeoutExtended = ipr3ResponseTimeoutExtended;
		this.ipr3LostPacketWorkaroundMaxSendAttempts = ipr3LostPacketWorkaroundMaxSendAttempts;
	}

	public long getIpr3ResponseTimeoutHandshake() {
		return ipr3ResponseTimeoutHandshake;
	}

	public long getIpr3LostPacketWorkaroundMaxSendAttempts() {
		return ipr3LostPacketWorkaroundMaxSendAttempts;
	}

	public int getIpr3ResponseTimeoutNormal() {
		return ipr3ResponseTimeoutNormal;
	}

	public int getIpr3ResponseTimeoutVeryShort() {
		return ipr3ResponseTimeoutVeryShort;
	}

	public int getIpr3ResponseTimeoutShort() {
		return ipr3ResponseTimeoutShort;
	}

	public int getIpr3ResponseTimeoutExtended() {
		return ipr3ResponseTimeoutExtended;
	}

	public int getIpR3firmwareBytePerPacket() {
		return ipR3firmwareBytePerPacket;
	}

	public void setIpR3firmwareBytePerPacket(int ipR3firmwareBytePerPacket) {
		this.ipR3firmwareBytePerPacket = ipR3firmwareBytePerPacket;
	}

	public boolean isIpR3sendsingleByteInEachfwPkt() {
		return ipR3sendsingleByteInEachfwPkt;
	}

	public void setIpR3sendsingleByteInEachfwPkt(boolean ipR3sendsingleByteInEachfwPkt) {
		this.ipR3sendsingleByteInEachfwPkt = ipR3sendsingleByteInEachfwPkt;
	}

	public int getIpr3fwStartPktTimeout() {
		return ipr3fwStartPktTimeout;
	}

	public void setIpr3fwStartPktTimeout(int ipr3fwStartPktTimeout) {
		this.ipr3fwStartPktTimeout = ipr3fwStartPktTimeout;
	}

	public int getIpr3ResponseTimeoutFwUpload() {
		return ipr3ResponseTimeoutFwUpload;
	}

	public void setIpr3ResponseTimeoutFwUpload(int ipr3ResponseTimeoutFwUpload) {
		this.ipr3ResponseTimeoutFwUpload = ipr3ResponseTimeoutFwUpload;
	}

	public int getIpr3ResponseTimeoutDoubleExtended() {
		return ipr3ResponseTimeoutDoubleExtended;
	}

	public void setIpr3ResponseTimeoutDoubleExtended(int ipr3ResponseTimeoutDoubleExtended) {
		this.ipr3ResponseTimeoutDoubleExtended = ipr3ResponseTimeoutDoubleExtended;
	}

	/**
	 * Unlike the other firmware-upload values this one has no setter, so it stays at 60.
	 */
	public int getIpr3ResponseTimeoutCcFwUpload() {
		return ipr3ResponseTimeoutCcFwUpload;
	}





}
