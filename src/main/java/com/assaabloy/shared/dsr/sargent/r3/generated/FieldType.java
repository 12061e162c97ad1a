/*
 * Maps credential-type codes to constants, code 0 being none.
 */
package com.assaabloy.shared.dsr.sargent.r3.generated;

/**
 * Kinds of credential a lock reads (the type of a credential in a declined record); the code on
 * the wire is the ordinal.
 */
public enum FieldType {
    FIELDTYPE_NONE,
    FIELDTYPE_PIN,
    FIELDTYPE_PROX,
    FIELDTYPE_MAGSTRIPE,
    FIELDTYPE_LAST;

    /**
     * Returns the constant whose ordinal is the code, or null for a code out of range.
     */
    public static FieldType intToEnum(int ordinal) {
        FieldType response = null;
        // Scans in order: 1 gives PIN, 3 MAGSTRIPE, 4 the sentinel, and 5 or a negative code gives
        // null.
        for (FieldType x : FieldType.values()) {
            if (x.ordinal() == ordinal) {
                response = x;
                break;
            }
        }
        return response;
    }
}
