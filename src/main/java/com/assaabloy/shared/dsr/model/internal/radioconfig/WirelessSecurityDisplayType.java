/*
 * Security choices at display level, several of which map to one AT+WSEC number, so getAuth cannot
 * tell them apart. WEP_64 and WEP_128 both give 2, and the PEAP, EAP-TLS and EAP-TTLS variants of
 * WPA enterprise all give 16.
 */
package com.assaabloy.shared.dsr.model.internal.radioconfig;

/**
 * Wireless security of a lock's network profile, with the value the radio's AT+WSEC command takes
 * for it: 1 open, 2 WEP, 4 WPA personal, 8 WPA2 personal, 16 WPA enterprise, 32 WPA2 enterprise and
 * 64 WPA2 personal with both AES and TKIP.
 */
public enum WirelessSecurityDisplayType {
    NONE(1),
    WEP_64(2),
    WEP_128(2),
    WPA_PERSONAL_AES(4),
    WPA_PERSONAL_TKIP(4),
    WPA_2_PERSONAL_AES(8),
    WPA_2_PERSONAL_TKIP(8),
    /**
     * Only AES together with TKIP gets 64; WPA2 personal with AES alone or TKIP alone gives 8.
     */
    WPA_2_PERSONAL_AES_TKIP(64),
    WPA_ENTERPRISE_PEAP(16),
    WPA_2_ENTERPRISE_PEAP(32),
    WPA_ENTERPRISE_EAP_TLS(16),
    WPA_2_ENTERPRISE_EAP_TLS(32),
    WPA_ENTERPRISE_EAP_TTLS(16),
    WPA_2_ENTERPRISE_EAP_TTLS(32);

    private final int auth;

    WirelessSecurityDisplayType(int auth) {
        this.auth = auth;
    }

    /**
     * @return the AT+WSEC value of this security type
     */
    public int getAuth() {
        return auth;
    }
}
