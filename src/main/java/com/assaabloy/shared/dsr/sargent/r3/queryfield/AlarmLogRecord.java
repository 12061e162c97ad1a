package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.generated.AlarmID;

import java.util.Date;

/**
 * A record of a lock's alarm log: when, which user, which alarm (null for an alarm number the
 * server does not know) and the alarm's number.
 */
public class AlarmLogRecord extends LogRecord {

    private Date date;
    private Integer userNumber;
    private AlarmID alarmId;
    private int alarmNumber;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(Integer userNumber) {
        this.userNumber = userNumber;
    }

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
