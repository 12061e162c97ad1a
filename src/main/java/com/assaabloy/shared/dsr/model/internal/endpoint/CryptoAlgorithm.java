/*
 * Only NONE exists; its name appears in timeout messages that name the send algorithm.
 */
package com.assaabloy.shared.dsr.model.internal.endpoint;

/**
 * Encryption used on a lock session.
 */
public enum CryptoAlgorithm {
    NONE
}
