/*
 * Three reader settings, which valueToEnum reads from text.
 */
package com.assaabloy.shared.dsr.sargent.model;

/**
 * What a custom magnetic track 2 reader on the lock reads: magnetic cards, CS cards, or both.
 */
public enum CustomMagReaderFlag {
    MAG,
    CSCARD,
    MAG_AND_CSCARD;

    /**
     * @param value a flag name, in any case and with surrounding blanks allowed
     * @return the flag, or null when the value names none
     */
    public static CustomMagReaderFlag valueToEnum(String value) {
        // A null or unmatched value gives null where valueOf would throw. Example: "
        // mag_and_cscard " is trimmed and gives MAG_AND_CSCARD.
        if (value != null) {
            for (CustomMagReaderFlag flag : values()) {
                if (flag.name().equalsIgnoreCase(value.trim())) {
                    return flag;
                }
            }
        }
        return null;
    }
}
