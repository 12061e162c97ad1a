/*
 * An unchecked exception naming the entity and its problem, e.g. USER, "42" and "no credential"
 * give "USER 42: no credential".
 */
package com.assaabloy.shared.dsr.exception;

import com.assaabloy.shared.dsr.model.external.EntityType;

/**
 * An entity, such as a user, is not valid.
 */
public class EntityException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public EntityException(EntityType entityType, String entityId, String message) {
        super(entityType + " " + entityId + ": " + message);
    }
}
