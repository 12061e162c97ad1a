/*
 * Maps the data-kind code of a HASDATA reply to a constant. The dump constants sit one code from
 * their V2 forms, DUMPALARMLOG 4 and DUMPALARMLOGV2 5, while the RMT record V2 forms come three
 * codes after theirs, RMTALARMRECORD 12 and RMTALARMRECORDV2 15.
 */
package com.assaabloy.shared.dsr.sargent.r3.generated;

/**
 * What the data of a HASDATA reply answers or reports; the code on the wire is the ordinal.
 */
public enum UpstreamCommand {
    UPSTREAMCOMMAND_QUERYVERSION,
    UPSTREAMCOMMAND_QUERYSERIALNUMBER,
    UPSTREAMCOMMAND_QUERYCONFIG,
    UPSTREAMCOMMAND_CREDENTIALCTRLCONFIG,
    UPSTREAMCOMMAND_DUMPALARMLOG,
    UPSTREAMCOMMAND_DUMPALARMLOGV2,
    UPSTREAMCOMMAND_DUMPDECLINEDLOG,
    UPSTREAMCOMMAND_DUMPDECLINEDLOGV2,
    UPSTREAMCOMMAND_DUMPEVENTLOG,
    UPSTREAMCOMMAND_DUMPEVENTLOGV2,
    UPSTREAMCOMMAND_DUMPNVRAMRLE,
    UPSTREAMCOMMAND_RMTAUTHREQUEST,
    UPSTREAMCOMMAND_RMTALARMRECORD,
    UPSTREAMCOMMAND_RMTEVENTLOGRECORD,
    UPSTREAMCOMMAND_RMTDECLINEDRECORD,
    UPSTREAMCOMMAND_RMTALARMRECORDV2,
    UPSTREAMCOMMAND_RMTEVENTLOGRECORDV2,
    UPSTREAMCOMMAND_RMTDECLINEDRECORDV2,
    UPSTREAMCOMMAND_EVENTLOGWARNING,
    UPSTREAMCOMMAND_ALARMWARNING,
    UPSTREAMCOMMAND_DECLINEDWARNING,
    UPSTREAMCOMMAND_SENDEXPECTLOG,
    UPSTREAMCOMMAND_LAST;

    /**
     * Returns the constant whose ordinal is the code, or null for a code out of range.
     */
    public static UpstreamCommand intToEnum(int ordinal) {
        UpstreamCommand response = null;
        // Scans in order: 21 gives SENDEXPECTLOG, 22 the sentinel, 23 null.
        for (UpstreamCommand x : UpstreamCommand.values()) {
            if (x.ordinal() == ordinal) {
                response = x;
                break;
            }
        }
        return response;
    }
}
