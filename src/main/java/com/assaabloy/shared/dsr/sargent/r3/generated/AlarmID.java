/*
 * Declares a fixed ordered set of constants whose declaration positions serve as integer codes,
 * with a lookup from code back to constant.
 */
package com.assaabloy.shared.dsr.sargent.r3.generated;

public enum AlarmID {
	ALARMID_NONE,
	ALARMID_VALIDIN,
	ALARMID_DENIEDACCESS,
	ALARMID_SECURED,
	ALARMID_DOORFORCED,
	ALARMID_KEYOVERRIDE,
	ALARMID_INVALIDENTRY,
	ALARMID_DOORAJAR,
	ALARMID_LOWBATTERY,
	ALARMID_RXHELD,
	ALARMID_SETTIME,
	ALARMID_TAMPERALARM,
	ALARMID_TAMPERRESTORE,
	ALARMID_DOOROPEN,
	ALARMID_DOORCLOSE,
	ALARMID_DOOREXIT,
	ALARMID_HARDWAREFAILURE,
	ALARMID_PRIVACYALARM,
	ALARMID_LAST;
	
	/**
	 * Scans values() comparing ordinals, so 0 yields ALARMID_NONE and 18 yields ALARMID_LAST,
	 * while negative or larger inputs return null; reordering constants changes every later code.
	 */
	public static AlarmID intToEnum(int ordinal) {
		AlarmID response = null;
		for (AlarmID x : AlarmID.values()) {
			if (x.ordinal() == ordinal) {
				response = x;
				break;
			}
		}
		return response;
	}
}
