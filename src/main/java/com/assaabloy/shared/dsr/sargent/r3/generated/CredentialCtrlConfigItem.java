/*
 * Maps credential-controller configuration codes to constants; a constant's position is its code,
 * so the order must not change.
 */
package com.assaabloy.shared.dsr.sargent.r3.generated;

/**
 * Items of a credential-controller configuration command; the code on the wire is the ordinal.
 */
public enum CredentialCtrlConfigItem {
    CREDENTIALCTRLCONFIGITEM_BEGINCONFIG,
    CREDENTIALCTRLCONFIGITEM_ENDCONFIG,
    CREDENTIALCTRLCONFIGITEM_GETSERIALNUMBER,
    CREDENTIALCTRLCONFIGITEM_GETHARDWAREVERSION,
    CREDENTIALCTRLCONFIGITEM_GETFIRMWAREVERSION,
    CREDENTIALCTRLCONFIGITEM_LAST;

    /**
     * Returns the constant whose ordinal is the code, or null for a code out of range.
     */
    public static CredentialCtrlConfigItem intToEnum(int ordinal) {
        CredentialCtrlConfigItem response = null;
        // Linear scan: intToEnum(0) is BEGINCONFIG, 4 is GETFIRMWAREVERSION, 5 is the LAST
        // sentinel, and 6 finds nothing, leaving null.
        for (CredentialCtrlConfigItem x : CredentialCtrlConfigItem.values()) {
            if (x.ordinal() == ordinal) {
                response = x;
                break;
            }
        }
        return response;
    }
}
