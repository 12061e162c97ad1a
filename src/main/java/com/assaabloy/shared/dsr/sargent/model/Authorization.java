/*
 * An immutable record that ties a user to a door under a schedule with an AuthorizationType. Only
 * the use-count id can change after construction.
 */
package com.assaabloy.shared.dsr.sargent.model;

import com.assaabloy.shared.dsr.model.internal.AuthorizationType;

/**
 * A user's authorization at a door: its type, the schedule it holds in and, for limited use, the
 * use count it draws on.
 */
public class Authorization {

    private final String id;

    private final String doorId;

    private final String userId;

    private final String scheduleId;

    private final AuthorizationType type;

    /**
     * Null until setUseCountId is called. UseCount.getAuthorizationId links the same pair from the
     * other side, and nothing here keeps the two in step.
     */
    private String useCountId;

    public Authorization(String id, String doorId, String userId, String scheduleId, AuthorizationType type) {
        this.id = id;
        this.doorId = doorId;
        this.userId = userId;
        this.scheduleId = scheduleId;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getDoorId() {
        return doorId;
    }

    public String getUserId() {
        return userId;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public AuthorizationType getType() {
        return type;
    }

    public String getUseCountId() {
        return useCountId;
    }

    public void setUseCountId(String useCountId) {
        this.useCountId = useCountId;
    }
}
