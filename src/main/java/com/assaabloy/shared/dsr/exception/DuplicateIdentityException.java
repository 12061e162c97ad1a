/*
 * An unchecked exception whose message puts the entity type before the id, e.g. USER and "42" give
 * "USER 42 already exists".
 */
package com.assaabloy.shared.dsr.exception;

import com.assaabloy.shared.dsr.model.external.EntityType;

/**
 * An entity with the same id is already there.
 */
public class DuplicateIdentityException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DuplicateIdentityException(String id, EntityType entityType) {
        super(entityType + " " + id + " already exists");
    }
}
