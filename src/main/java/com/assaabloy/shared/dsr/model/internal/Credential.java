/*
 * A mutable credential of a user. All fields are nullable, and getCredentialValueAsString turns
 * the value into text, preferring the string form over the number.
 */
package com.assaabloy.shared.dsr.model.internal;

/**
 * One credential of a user: its format, value, facility code and ordinal.
 */
public class Credential {

    private CredentialFormat format;

    private CredentialValue value;

    /**
     * An Integer, so null means no facility code, which is not the same as zero.
     */
    private Integer facilityCode;

    private Integer ordinal;

    public CredentialFormat getFormat() {
        return format;
    }

    public void setFormat(CredentialFormat format) {
        this.format = format;
    }

    public CredentialValue getValue() {
        return value;
    }

    public void setValue(CredentialValue value) {
        this.value = value;
    }

    public Integer getFacilityCode() {
        return facilityCode;
    }

    public void setFacilityCode(Integer facilityCode) {
        this.facilityCode = facilityCode;
    }

    public Integer getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(Integer ordinal) {
        this.ordinal = ordinal;
    }

    /**
     * @return the text value when there is one, else the number as text, else null
     */
    public String getCredentialValueAsString() {
        if (value == null) {
            return null;
        }
        // Text wins when both forms are set.
        if (value.getStringValue() != null) {
            return value.getStringValue();
        }
        // Example: an intValue of 1234 with no text gives "1234"; a value with neither form set
        // gives null.
        return value.getIntValue() == null ? null : String.valueOf(value.getIntValue());
    }
}
