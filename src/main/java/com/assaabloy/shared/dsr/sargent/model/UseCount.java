/*
 * An immutable record of one authorization's allowed uses at a door. value is boxed and may be
 * null. Authorization.getUseCountId names this record's id from the other side.
 */
package com.assaabloy.shared.dsr.sargent.model;

/**
 * How many uses a limited-use authorization at a door allows.
 */
public class UseCount {

    private final String id;

    private final String doorId;

    private final String authorizationId;

    private final Integer value;

    public UseCount(String id, String doorId, String authorizationId, Integer value) {
        this.id = id;
        this.doorId = doorId;
        this.authorizationId = authorizationId;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getDoorId() {
        return doorId;
    }

    public String getAuthorizationId() {
        return authorizationId;
    }

    public Integer getValue() {
        return value;
    }
}
