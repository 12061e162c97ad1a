/*
 * A mutable set of everything a lock's radio needs to join a network and reach its server. The
 * class only stores values and does not check them against securityType. Fields start unset:
 * objects as null, wepAuthMode as 0 and the two flags as false.
 */
package com.assaabloy.shared.dsr.model.internal;

import com.assaabloy.shared.dsr.model.internal.radioconfig.WirelessSecurityDisplayType;

/**
 * The network a lock's radio joins and the server it calls there: the server's address (IPv4, or
 * IPv6 when it holds a colon), port and host name, the wireless network's SSID and security, and
 * the credentials that security needs.
 */
public class NetworkProfile {

    private String ipAddr;

    /**
     * An Integer, so null means no port was set.
     */
    private Integer port;

    /**
     * May be set alongside ipAddr; nothing here chooses between the two.
     */
    private String hostName;

    private String ssid;

    /**
     * getAuth on this type gives the number for AT+WSEC. Several types share a number, e.g. WEP_64
     * and WEP_128 both give 2.
     */
    private WirelessSecurityDisplayType securityType;

    private String passKey;

    /**
     * A primitive int, so a mode that was never set reads as 0.
     */
    private int wepAuthMode;

    private String eapPhase2;

    private String eapUsername;

    private String eapPassword;

    /**
     * The primitive booleans read as false until they are set.
     */
    private boolean enableDFS;

    private boolean enablePRF;

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public WirelessSecurityDisplayType getSecurityType() {
        return securityType;
    }

    public void setSecurityType(WirelessSecurityDisplayType securityType) {
        this.securityType = securityType;
    }

    /**
     * @return the WEP key or WPA passphrase
     */
    public String getPassKey() {
        return passKey;
    }

    public void setPassKey(String passKey) {
        this.passKey = passKey;
    }

    /**
     * @return the AT+WAUTH authentication mode
     */
    public int getWepAuthMode() {
        return wepAuthMode;
    }

    public void setWepAuthMode(int wepAuthMode) {
        this.wepAuthMode = wepAuthMode;
    }

    /**
     * @return the inner authentication of PEAP and TTLS, such as "auth=PAP" or "autheap=MSCHAPV2"
     */
    public String getEapPhase2() {
        return eapPhase2;
    }

    public void setEapPhase2(String eapPhase2) {
        this.eapPhase2 = eapPhase2;
    }

    public String getEapUsername() {
        return eapUsername;
    }

    public void setEapUsername(String eapUsername) {
        this.eapUsername = eapUsername;
    }

    public String getEapPassword() {
        return eapPassword;
    }

    public void setEapPassword(String eapPassword) {
        this.eapPassword = eapPassword;
    }

    public boolean isEnableDFS() {
        return enableDFS;
    }

    public void setEnableDFS(boolean enableDFS) {
        this.enableDFS = enableDFS;
    }

    public boolean isEnablePRF() {
        return enablePRF;
    }

    public void setEnablePRF(boolean enablePRF) {
        this.enablePRF = enablePRF;
    }
}
