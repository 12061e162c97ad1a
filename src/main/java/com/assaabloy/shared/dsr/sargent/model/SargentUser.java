/*
 * A mutable holder for one user's data on one lock. The door and user ids are fixed at
 * construction; every other field starts null and is filled through setters. Each credential is
 * split into format, value and facility code, once for the primary credential and once for the
 * auxiliary, so the two can differ in format. Boxed Integer fields let null mean unset, which is
 * kept apart from zero. The Date setters keep the reference passed in, so a later change to that
 * Date object shows up here.
 */
package com.assaabloy.shared.dsr.sargent.model;

import com.assaabloy.shared.dsr.model.external.SargentUserStatus;
import com.assaabloy.shared.dsr.model.internal.CredentialFormat;
import com.assaabloy.shared.dsr.model.internal.UserFlag;
import com.assaabloy.shared.dsr.sargent.r3.generated.UserType;

import java.util.Date;

/**
 * A user as stored for one lock: its position there, sync status, primary and auxiliary
 * credential, flag, user type and validity dates.
 */
public class SargentUser {

    /**
     * Together with userId, these are the only values fixed at construction.
     */
    private final String middlewareDoorId;

    private final String userId;

    /**
     * Stays null until setPosition is called, so an unassigned user is told apart from slot 0.
     */
    private Integer position;

    /**
     * Stays null until a status is set.
     */
    private SargentUserStatus status;

    private CredentialFormat primaryCredentialFormat;

    private String primaryCredentialValue;

    /**
     * Null means no facility code was given, which differs from a code of 0.
     */
    private Integer primaryFacilityCode;

    private CredentialFormat auxCredentialFormat;

    private String auxCredentialValue;

    /**
     * Null when no facility code was set for the auxiliary credential, just as for the primary
     * one.
     */
    private Integer auxFacilityCode;

    private UserFlag userFlag;

    private UserType userType;

    /**
     * Null means no time to live has been set. The value is stored as given, with no range check.
     */
    private Integer timeToLiveInSeconds;

    private String cardholderId;

    /**
     * Null until set. The stored Date is the caller's own object, not a copy.
     */
    private Date activationDate;

    /**
     * Null until set. Nothing here checks that it falls after activationDate.
     */
    private Date expirationDate;

    public SargentUser(String middlewareDoorId, String userId) {
        this.middlewareDoorId = middlewareDoorId;
        this.userId = userId;
    }

    public String getMiddlewareDoorId() {
        return middlewareDoorId;
    }

    public String getUserId() {
        return userId;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public SargentUserStatus getStatus() {
        return status;
    }

    public void setStatus(SargentUserStatus status) {
        this.status = status;
    }

    public CredentialFormat getPrimaryCredentialFormat() {
        return primaryCredentialFormat;
    }

    public void setPrimaryCredentialFormat(CredentialFormat primaryCredentialFormat) {
        this.primaryCredentialFormat = primaryCredentialFormat;
    }

    public String getPrimaryCredentialValue() {
        return primaryCredentialValue;
    }

    public void setPrimaryCredentialValue(String primaryCredentialValue) {
        this.primaryCredentialValue = primaryCredentialValue;
    }

    public Integer getPrimaryFacilityCode() {
        return primaryFacilityCode;
    }

    public void setPrimaryFacilityCode(Integer primaryFacilityCode) {
        this.primaryFacilityCode = primaryFacilityCode;
    }

    public CredentialFormat getAuxCredentialFormat() {
        return auxCredentialFormat;
    }

    public void setAuxCredentialFormat(CredentialFormat auxCredentialFormat) {
        this.auxCredentialFormat = auxCredentialFormat;
    }

    public String getAuxCredentialValue() {
        return auxCredentialValue;
    }

    public void setAuxCredentialValue(String auxCredentialValue) {
        this.auxCredentialValue = auxCredentialValue;
    }

    public Integer getAuxFacilityCode() {
        return auxFacilityCode;
    }

    public void setAuxFacilityCode(Integer auxFacilityCode) {
        this.auxFacilityCode = auxFacilityCode;
    }

    public UserFlag getUserFlag() {
        return userFlag;
    }

    public void setUserFlag(UserFlag userFlag) {
        this.userFlag = userFlag;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public Integer getTimeToLiveInSeconds() {
        return timeToLiveInSeconds;
    }

    public void setTimeToLiveInSeconds(Integer timeToLiveInSeconds) {
        this.timeToLiveInSeconds = timeToLiveInSeconds;
    }

    public String getCardholderId() {
        return cardholderId;
    }

    public void setCardholderId(String cardholderId) {
        this.cardholderId = cardholderId;
    }

    public Date getActivationDate() {
        return activationDate;
    }

    public void setActivationDate(Date activationDate) {
        this.activationDate = activationDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }
}
