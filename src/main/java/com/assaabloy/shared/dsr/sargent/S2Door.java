/*
 * Immutable pair of a lock serial number and the middleware door id it maps to, both fixed at
 * construction.
 */
package com.assaabloy.shared.dsr.sargent;

/**
 * The door a lock serial number belongs to.
 */
public class S2Door {

    private final String serialNumber;

    private final String middlewareDoorId;

    public S2Door(String serialNumber, String middlewareDoorId) {
        this.serialNumber = serialNumber;
        this.middlewareDoorId = middlewareDoorId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getMiddlewareDoorId() {
        return middlewareDoorId;
    }
}
