/*
 * Turns a certificate alias, given in either the Gainspan or the Redpine naming, into the Redpine
 * slot id. It does this by scanning the constants in declaration order. Each constant pairs an
 * optional Gainspan alias with a fixed slot id.
 */
package com.assaabloy.shared.dsr.model.dto;

/**
 * The certificate slots of the Redpine radio ("1", "17", "33", "49") and the certificate alias
 * each holds under the Gainspan naming. The fourth slot has no Gainspan alias.
 */
public enum RadioCertificateEapType {
    CA_CERTIFICATE("TLS_CA", "1"),
    CLIENT_CERTIFICATE("TLS_CLIENT", "17"),
    PRIVATE_KEY("TLS_KEY", "33"),
    /**
     * SPARE has no alias, so only its slot id "49" matches it.
     */
    SPARE(null, "49");

    private final String gainspanAlias;

    private final String redpineSlot;

    RadioCertificateEapType(String gainspanAlias, String redpineSlot) {
        this.gainspanAlias = gainspanAlias;
        this.redpineSlot = redpineSlot;
    }

    /**
     * @param aliasInRadio a Gainspan alias, or a Redpine slot id, which is returned as it is
     * @return the Redpine slot id for the alias
     * @throws IllegalArgumentException for any other alias
     */
    public static String getRadioCertificateEapTypeForRedpine(String aliasInRadio) {
        // For each constant the slot is checked first, then the alias. For example, "TLS_CLIENT"
        // gives "17", and "17" also gives "17"; matching is case-sensitive.
        for (RadioCertificateEapType type : values()) {
            // The slot is never null, so calling equals on it lets a null argument reach the loop
            // without throwing; null matches nothing and ends in the IllegalArgumentException.
            if (type.redpineSlot.equals(aliasInRadio)
                    || (type.gainspanAlias != null && type.gainspanAlias.equals(aliasInRadio))) {
                return type.redpineSlot;
            }
        }
        throw new IllegalArgumentException("No Redpine certificate slot for alias " + aliasInRadio);
    }
}
