/*
 * Throws IllegalArgumentException with the caller's message when a required value is null; nothing
 * else is checked.
 */
package com.assaabloy.shared.dsr.sargent.validator;

/**
 * Argument checks.
 */
public final class ValidationUtil {

    private ValidationUtil() {
    }

    public static void validateNotNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
