package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.generated.FieldType;

/**
 * A record of a lock's declined log, an access the lock refused: when, which user, and the
 * primary and auxiliary credentials shown (type, bit count, value as hex).
 */
public class DeclinedRecord extends UserLogRecord {

    private FieldType primaryCredentialType;
    private FieldType auxCredentialType;
    private Integer primaryCredentialBits;
    private Integer auxCredentialBits;
    private String primaryCredential;
    private String auxCredential;

    public FieldType getPrimaryCredentialType() {
        return primaryCredentialType;
    }

    public void setPrimaryCredentialType(FieldType primaryCredentialType) {
        this.primaryCredentialType = primaryCredentialType;
    }

    public FieldType getAuxCredentialType() {
        return auxCredentialType;
    }

    public void setAuxCredentialType(FieldType auxCredentialType) {
        this.auxCredentialType = auxCredentialType;
    }

    public Integer getPrimaryCredentialBits() {
        return primaryCredentialBits;
    }

    public void setPrimaryCredentialBits(Integer primaryCredentialBits) {
        this.primaryCredentialBits = primaryCredentialBits;
    }

    public void setAuxCredentialBits(Integer auxCredentialBits) {
        this.auxCredentialBits = auxCredentialBits;
    }

    public String getPrimaryCredential() {
        return primaryCredential;
    }

    public void setPrimaryCredential(String primaryCredential) {
        this.primaryCredential = primaryCredential;
    }

    public String getAuxCredential() {
        return auxCredential;
    }

    public void setAuxCredential(String auxCredential) {
        this.auxCredential = auxCredential;
    }
}
