/*
 * Mutable record filled through setters by AlarmRecordFieldParser; a record left empty keeps
 * alarmId null and alarmNumber 0.
 */
package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.generated.AlarmID;

/**
 * A record of a lock's alarm log: when, which user, which alarm (null for an alarm number the
 * server does not know) and the alarm's number.
 */
public class AlarmLogRecord extends UserLogRecord {

    private AlarmID alarmId;
    /**
     * Kept next to alarmId so an alarm number with no AlarmID constant is not lost.
     */
    private int alarmNumber;

    public AlarmID getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(AlarmID alarmId) {
        this.alarmId = alarmId;
    }

    public int getAlarmNumber() {
        return alarmNumber;
    }

    public void setAlarmNumber(int alarmNumber) {
        this.alarmNumber = alarmNumber;
    }
}
