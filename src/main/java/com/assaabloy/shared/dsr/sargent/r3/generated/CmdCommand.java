/*
 * Maps protocol command codes to constants, so inserting or reordering a constant changes every
 * code after it.
 */
package com.assaabloy.shared.dsr.sargent.r3.generated;

/**
 * Command codes of the lock protocol; the code on the wire is the ordinal.
 */
public enum CmdCommand {
    CMD_HANDSHAKE,
    CMD_KILLSESSION,
    CMD_SETCONFIG,
    CMD_GETCONFIG,
    CMD_QUERYVERSION,
    CMD_QUERYSERIALNUMBER,
    CMD_LEGACYQUERYDPACVERSION,
    CMD_CREDENTIALCTRLCONFIG,
    CMD_MFGCOMMAND,
    CMD_RESPONSE,
    CMD_EXTENDEDRESPONSE,
    CMD_NETCOMMSENDEXPECT,
    CMD_LAST;

    /**
     * Returns the constant whose ordinal is the code, or null for a code out of range.
     */
    public static CmdCommand intToEnum(int ordinal) {
        CmdCommand response = null;
        // Linear scan of values(): intToEnum(11) returns CMD_NETCOMMSENDEXPECT, 12 returns
        // CMD_LAST, and 13 or any negative code returns null.
        for (CmdCommand x : CmdCommand.values()) {
            if (x.ordinal() == ordinal) {
                response = x;
                break;
            }
        }
        return response;
    }
}
