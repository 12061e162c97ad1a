/*
 * A plain enum of five authorization kinds with no data attached.
 */
package com.assaabloy.shared.dsr.model.internal;

/**
 * What an authorization lets a user do at a door.
 */
public enum AuthorizationType {
    ACCESS,
    ACCESS_OVERRIDE_DEADBOLT,
    UAPM,
    WAKEUP,
    LIMITED_USE
}
