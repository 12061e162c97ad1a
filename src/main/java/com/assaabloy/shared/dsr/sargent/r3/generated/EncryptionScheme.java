/*
 * Maps a packet's scheme code to a constant; only code 0, no encryption, names a scheme.
 */
package com.assaabloy.shared.dsr.sargent.r3.generated;

/**
 * Encryption schemes a packet can name in its scheme byte; the code on the wire is the ordinal.
 */
public enum EncryptionScheme {
    ENCRYPTIONSCHEME_NONE,
    ENCRYPTIONSCHEME_LAST;

    /**
     * Returns the constant whose ordinal is the code, or null for a code out of range.
     */
    public static EncryptionScheme intToEnum(int ordinal) {
        EncryptionScheme response = null;
        // With two constants, 0 and 1 resolve (1 to the sentinel) and every other code gives null.
        for (EncryptionScheme x : EncryptionScheme.values()) {
            if (x.ordinal() == ordinal) {
                response = x;
                break;
            }
        }
        return response;
    }
}
