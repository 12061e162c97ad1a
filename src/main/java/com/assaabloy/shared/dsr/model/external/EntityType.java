/*
 * Only USER exists, so exception messages built from it start with "USER".
 */
package com.assaabloy.shared.dsr.model.external;

/**
 * Kinds of entity that exceptions name.
 */
public enum EntityType {
    USER
}
