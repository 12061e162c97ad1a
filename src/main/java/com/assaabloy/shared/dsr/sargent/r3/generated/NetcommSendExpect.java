/*
 * Ordered constants whose ordinals act as integer codes, decoded back by intToEnum.
 */
package com.assaabloy.shared.dsr.sargent.r3.generated;

public enum NetcommSendExpect {
	NETCOMMSENDEXPECT_CLEAR,
	NETCOMMSENDEXPECT_ADD,
	NETCOMMSENDEXPECT_BEGIN,
	NETCOMMSENDEXPECT_LOG,
	NETCOMMSENDEXPECT_FILE,
	NETCOMMSENDEXPECT_NWSTATUSLOG,
	NETCOMMSENDEXPECT_LAST;
	
	/**
	 * Returns null for codes outside 0 to 6; for example, 4 gives NETCOMMSENDEXPECT_FILE.
	 */
	public static NetcommSendExpect intToEnum(int ordinal) {
		NetcommSendExpect response = null;
		for (NetcommSendExpect x : NetcommSendExpect.values()) {
			if (x.ordinal() == ordinal) {
				response = x;
				break;
			}
		}
		return response;
	}
}
