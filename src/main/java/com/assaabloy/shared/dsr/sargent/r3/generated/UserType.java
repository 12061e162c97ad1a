/*
 * Maps lock user-type codes to constants; 0 is USERTYPE_USER and 6 USERTYPE_ONETIME.
 */
package com.assaabloy.shared.dsr.sargent.r3.generated;

/**
 * Kinds of user a lock holds. Codes are declaration positions.
 */
public enum UserType {
    USERTYPE_USER,
    USERTYPE_SUPERVISOR,
    USERTYPE_PASSAGE,
    USERTYPE_SUSPENDED,
    USERTYPE_EXTENDED,
    USERTYPE_COMM,
    USERTYPE_ONETIME,
    USERTYPE_LAST;

    /**
     * Maps by declaration position; any value out of range returns null.
     */
    public static UserType intToEnum(int ordinal) {
        UserType response = null;
        // Scans values() in order; 7 returns the sentinel, and 8 or a negative code returns null.
        for (UserType x : UserType.values()) {
            if (x.ordinal() == ordinal) {
                response = x;
                break;
            }
        }
        return response;
    }
}
