/*
 * Two flags; a user holds them as a list in User.
 */
package com.assaabloy.shared.dsr.model.internal;

/**
 * Flags set on a user.
 */
public enum UserFlag {
    SUSPENDED,
    EXTENDED
}
