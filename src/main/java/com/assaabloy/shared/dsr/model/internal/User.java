/*
 * A mutable user with a fixed id. Credentials and flags are kept in ArrayLists that the getters
 * return live, so adding through getCredentials() has the same effect as addCredential. The order
 * of adding decides which credential comes first.
 */
package com.assaabloy.shared.dsr.model.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as the callers of the module give it: credentials in order (the first is the primary),
 * flags, validity, time to live and card holder.
 */
public class User {

    private final String id;

    /**
     * Duplicates are allowed; addCredential does not check for an equal credential.
     */
    private final List<Credential> credentials = new ArrayList<>();

    /**
     * An ArrayList, so the same flag can appear twice.
     */
    private final List<UserFlag> userFlags = new ArrayList<>();

    /**
     * Null when no validity is set.
     */
    private Validity validity;

    /**
     * An Integer, so null means no time to live.
     */
    private Integer timeToLiveInSeconds;

    private String cardholderId;

    public User(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * @return the live list of credentials
     */
    public List<Credential> getCredentials() {
        return credentials;
    }

    public void addCredential(Credential credential) {
        credentials.add(credential);
    }

    /**
     * @return the live list of flags
     */
    public List<UserFlag> getUserFlags() {
        return userFlags;
    }

    public Validity getValidity() {
        return validity;
    }

    public void setValidity(Validity validity) {
        this.validity = validity;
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
}
