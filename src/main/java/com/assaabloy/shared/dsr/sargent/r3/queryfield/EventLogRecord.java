package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.generated.Event;

/**
 * A record of a lock's event log: when, which user, which event (null for an event number the
 * server does not know).
 */
public class EventLogRecord extends UserLogRecord {

    private Event event;
    private Integer eventNumber;

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    /**
     * @return the event number as the lock sent it, else the known event's code, else null
     */
    public Integer getEventNumber() {
        if (eventNumber == null && event != null) {
            return event.ordinal();
        }
        return eventNumber;
    }

    public void setEventNumber(Integer eventNumber) {
        this.eventNumber = eventNumber;
    }
}
