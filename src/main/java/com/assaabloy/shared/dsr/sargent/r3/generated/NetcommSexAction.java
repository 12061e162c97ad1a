/*
 * Defines ordered action constants whose declaration positions act as integer codes, with
 * intToEnum turning a code back into its constant, or null when no constant has that position.
 */
package com.assaabloy.shared.dsr.sargent.r3.generated;

public enum NetcommSexAction {
	/**
	 * Ordinal 0 is DONE, not NONE, so a zero code decodes to NETCOMMSEXACTION_DONE.
	 */
	NETCOMMSEXACTION_DONE,
	NETCOMMSEXACTION_NONE,
	NETCOMMSEXACTION_NEXT,
	NETCOMMSEXACTION_GOTO,
	NETCOMMSEXACTION_DELAY_ONLY,
	NETCOMMSEXACTION_ABORT,
	NETCOMMSEXACTION_RESET,
	NETCOMMSEXACTION_LOG_MESSAGE,
	NETCOMMSEXACTION_POWER_ENABLE,
	NETCOMMSEXACTION_POWER_DISABLE,
	NETCOMMSEXACTION_RESET_RELEASE,
	NETCOMMSEXACTION_RESET_ASSERT,
	NETCOMMSEXACTION_INTERFACE_UP,
	NETCOMMSEXACTION_INTERFACE_DOWN,
	NETCOMMSEXACTION_COMM_SESSION,
	NETCOMMSEXACTION_SEND_FILE,
	NETCOMMSEXACTION_BAUD_RATE,
	NETCOMMSEXACTION_SET_PACE,
	NETCOMMSEXACTION_QUIET_TIME,
	NETCOMMSEXACTION_CR_DISABLE, //Carriage Return disable
	NETCOMMSEXACTION_CR_TERM, //Carriage Return Terminator
	/**
	 * LAST is an ordinary constant at ordinal 21, so intToEnum(21) returns it rather than null.
	 */
	NETCOMMSEXACTION_LAST;
	
	public static NetcommSexAction intToEnum(int ordinal) {
		NetcommSexAction response = null;
		for (NetcommSexAction x : NetcommSexAction.values()) {
			if (x.ordinal() == ordinal) {
				response = x;
				break;
			}
		}
		return response;
	}
}
