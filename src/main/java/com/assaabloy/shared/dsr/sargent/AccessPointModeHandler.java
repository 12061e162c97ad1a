/*
 * Binds the Sargent data model repository to one middleware door id; both are fixed at
 * construction and the class keeps no other state.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.sargent.repository.SargentDataModelRepository;

/**
 * Handles the access point modes stored for one door.
 */
public class AccessPointModeHandler {

    private final SargentDataModelRepository repository;

    private final String middlewareDoorId;

    public AccessPointModeHandler(SargentDataModelRepository repository, String middlewareDoorId) {
        this.repository = repository;
        this.middlewareDoorId = middlewareDoorId;
    }
}
