/*
 * A plain selector with two values; PROFILE covers everything HOSTIP does and more.
 */
package com.assaabloy.shared.dsr.model.internal;

/**
 * What a network configuration change on a lock's radio covers: only the address and port of the
 * server the lock calls (HOSTIP), or the whole network profile (PROFILE).
 */
public enum NetworkConfigurationsToBeChanged {
    HOSTIP, PROFILE
}
