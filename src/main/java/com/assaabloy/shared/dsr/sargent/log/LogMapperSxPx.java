/*
 * Provides two static lookups over a lock's logged records. The ignore sets say whether a record
 * gives a log entry, and the two switches translate events and alarms through separate tables.
 * Several ids fall onto one log code, so the code alone does not always tell which record it came
 * from.
 */
package com.assaabloy.shared.dsr.sargent.log;

import com.assaabloy.shared.dsr.model.internal.log.LogCode;
import com.assaabloy.shared.dsr.sargent.r3.generated.AlarmID;
import com.assaabloy.shared.dsr.sargent.r3.generated.Event;

import java.util.EnumSet;
import java.util.Set;

/**
 * Maps the events and alarms a lock logs to log codes, and says which of them give no log entry.
 * Events and alarms with no general meaning map to {@link LogCode#PROPRIETARY}.
 */
public final class LogMapperSxPx {

    /**
     * An empty log slot, and the lock's call-in, which the server logs with the session itself.
     */
    private static final Set<Event> IGNORED_EVENTS = EnumSet.of(Event.EVENT_NONE, Event.EVENT_CALLIN);

    /**
     * An empty log slot and the end-of-list sentinel.
     */
    private static final Set<AlarmID> IGNORED_ALARMS = EnumSet.of(AlarmID.ALARMID_NONE, AlarmID.ALARMID_LAST);

    private LogMapperSxPx() {
    }

    /**
     * Membership in a fixed EnumSet; the set is never modified after class load.
     */
    public static boolean ignoredEvent(Event event) {
        return IGNORED_EVENTS.contains(event);
    }

    public static boolean ignoredAlarm(AlarmID alarmId) {
        return IGNORED_ALARMS.contains(alarmId);
    }

    /**
     * A null event throws NullPointerException from the switch. Events not listed here, including
     * the ignored ones, give PROPRIETARY.
     */
    public static LogCode convertEvent(Event event) {
        switch (event) {
        case EVENT_ACCESSGRANTED:
            return LogCode.ACCESS_GRANTED;
        case EVENT_DOOROPEN:
            return LogCode.DOOR_OPENED;
        case EVENT_DOORCLOSE:
            return LogCode.DOOR_CLOSED;
        case EVENT_DOORLOCKED:
            return LogCode.DOOR_LOCKED;
        case EVENT_DOORUNLOCKED:
            return LogCode.DOOR_UNLOCKED;
        case EVENT_KEYOVERRIDE:
            return LogCode.KEY_OVERRIDE;
        // Passage and privacy mode both give MODE_CHANGED, so which mode was entered is not
        // carried by the code.
        case EVENT_PASSAGEMODE:
        case EVENT_PRIVACYMODE:
            return LogCode.MODE_CHANGED;
        case EVENT_LOWBATTERY:
            return LogCode.LOW_BATTERY;
        default:
            return LogCode.PROPRIETARY;
        }
    }

    public static LogCode convertAlarm(AlarmID alarmId) {
        switch (alarmId) {
        case ALARMID_VALIDIN:
            return LogCode.ACCESS_GRANTED;
        // Denied access and invalid entry share ACCESS_DENIED.
        case ALARMID_DENIEDACCESS:
        case ALARMID_INVALIDENTRY:
            return LogCode.ACCESS_DENIED;
        case ALARMID_SECURED:
            return LogCode.DOOR_LOCKED;
        case ALARMID_DOORFORCED:
            return LogCode.DOOR_FORCED;
        case ALARMID_KEYOVERRIDE:
            return LogCode.KEY_OVERRIDE;
        case ALARMID_DOORAJAR:
            return LogCode.DOOR_HELD_OPEN;
        case ALARMID_LOWBATTERY:
            return LogCode.LOW_BATTERY;
        // A tamper alarm and its restore both give TAMPER, so the code alone does not tell them
        // apart.
        case ALARMID_TAMPERALARM:
        case ALARMID_TAMPERRESTORE:
            return LogCode.TAMPER;
        case ALARMID_DOOROPEN:
            return LogCode.DOOR_OPENED;
        case ALARMID_DOORCLOSE:
            return LogCode.DOOR_CLOSED;
        case ALARMID_DOOREXIT:
            return LogCode.REQUEST_TO_EXIT;
        case ALARMID_HARDWAREFAILURE:
            return LogCode.HARDWARE_FAILURE;
        // ALARMID_NONE and ALARMID_LAST also reach this branch if they are converted without the
        // ignore check.
        default:
            return LogCode.PROPRIETARY;
        }
    }
}
