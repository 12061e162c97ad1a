/*
 * A plain holder of a credential value in two optional forms. Nothing stops both being set, and
 * Credential then prefers the text.
 */
package com.assaabloy.shared.dsr.model.internal;

/**
 * The value of a credential, given as a number or as text (either may be null).
 */
public class CredentialValue {

    /**
     * A Long, so values beyond the int range fit; null means no number.
     */
    private Long intValue;

    private String stringValue;

    public Long getIntValue() {
        return intValue;
    }

    public void setIntValue(Long intValue) {
        this.intValue = intValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }
}
