/*
 * Only two formats exist; a credential names one of them or leaves the format null.
 */
package com.assaabloy.shared.dsr.model.internal;

/**
 * Format of a user credential.
 */
public enum CredentialFormat {
    MAGNETIC_TRACK_2,
    CS_CARD
}
