/*
 * An immutable value describing one certificate load. Its radio alias is one that
 * RadioCertificateEapType.getRadioCertificateEapTypeForRedpine accepts, so it can be turned into a
 * Redpine slot id.
 */
package com.assaabloy.shared.dsr.model.dto;

/**
 * One certificate to load into a lock's radio: the alias it takes there ("TLS_CA", "TLS_CLIENT" or
 * "TLS_KEY"), its size in bytes, and the controller slot whose file the lock sends to the radio.
 */
public class RadioCertificateUpdateDetail {

    private final String aliasInRadio;

    /**
     * The size is not checked here, so zero or negative values pass through.
     */
    private final int size;

    private final int controllerSlot;

    public RadioCertificateUpdateDetail(String aliasInRadio, int size, int controllerSlot) {
        this.aliasInRadio = aliasInRadio;
        this.size = size;
        this.controllerSlot = controllerSlot;
    }

    public String getAliasInRadio() {
        return aliasInRadio;
    }

    public int getSize() {
        return size;
    }

    public int getControllerSlot() {
        return controllerSlot;
    }
}
