/*
 * Mutable holder of the send-expect settings: each field starts at the default in its declaration,
 * and each setter replaces it with any value, with no range check, so zero or negative waits and
 * any port number are stored as given. Readers see whatever the last setter call left, so settings
 * meant for a run must be set before that run reads them.
 */
package com.assaabloy.shared.dsr.sargent.r3.command.netcomm.sendexpect;

/**
 * Settings of the send-expect scripts: the waits of the radio steps in milliseconds, and where the
 * radio downloads firmware and certificate files from (the port of this server's file service,
 * the directory under it, and whether it is reached over HTTPS). A new instance holds the
 * defaults.
 */
public class SendExpectInterfaceConfiguration {

    /**
     * 2000 ms, two seconds, for radio configuration commands.
     */
    private int radioConfigurationCommandTimeout = 2000;

    /**
     * 1000 ms, one second, shared as the shortest default with the radio shutdown wait.
     */
    private int fastCommandTimeout = 1000;

    /**
     * 20000 ms, twenty seconds; only the firmware upgrade wait is longer by default.
     */
    private int networkConnectTimeout = 20000;

    private int generalRadioCommandTimeout = 5000;

    private int radioShutdownTimeout = 1000;

    /**
     * 8000 ms, eight seconds, for the radio to start.
     */
    private int radioStartTimeout = 8000;

    private int firmwareUpgradeDelayTime = 10000;

    /**
     * 20000 ms by default, twice the plain delay of 10000 ms.
     */
    private int firmwareUpgradeDelayTimeExtended = 20000;

    private int sendFileTimeout = 10000;

    /**
     * 300000 ms, that is 300 seconds or five minutes, the longest wait by default.
     */
    private int firmwareUpgradeTimeout = 300000;

    private int radioShutdownAfterFwUpgradeTimeout = 5000;

    /**
     * 8080 unless set; any int is accepted, even one outside the 0 to 65535 port range.
     */
    private int port = 8080;

    /**
     * A relative name by default; the setter accepts any string, null included.
     */
    private String certificatePathDirectory = "radio";

    /**
     * No initializer, so Java's default false applies: files are reached without HTTPS unless
     * setSSLEnable(true) is called.
     */
    private boolean sslEnable;

    public int getRadioConfigurationCommandTimeout() {
        return radioConfigurationCommandTimeout;
    }

    public void setRadioConfigurationCommandTimeout(int radioConfigurationCommandTimeout) {
        this.radioConfigurationCommandTimeout = radioConfigurationCommandTimeout;
    }

    public int getFastCommandTimeout() {
        return fastCommandTimeout;
    }

    public void setFastCommandTimeout(int fastCommandTimeout) {
        this.fastCommandTimeout = fastCommandTimeout;
    }

    public int getNetworkConnectTimeout() {
        return networkConnectTimeout;
    }

    public void setNetworkConnectTimeout(int networkConnectTimeout) {
        this.networkConnectTimeout = networkConnectTimeout;
    }

    public int getGeneralRadioCommandTimeout() {
        return generalRadioCommandTimeout;
    }

    public void setGeneralRadioCommandTimeout(int generalRadioCommandTimeout) {
        this.generalRadioCommandTimeout = generalRadioCommandTimeout;
    }

    public int getRadioShutdownTimeout() {
        return radioShutdownTimeout;
    }

    public void setRadioShutdownTimeout(int radioShutdownTimeout) {
        this.radioShutdownTimeout = radioShutdownTimeout;
    }

    public int getRadioStartTimeout() {
        return radioStartTimeout;
    }

    public void setRadioStartTimeout(int radioStartTimeout) {
        this.radioStartTimeout = radioStartTimeout;
    }

    public int getFirmwareUpgradeDelayTime() {
        return firmwareUpgradeDelayTime;
    }

    public void setFirmwareUpgradeDelayTime(int firmwareUpgradeDelayTime) {
        this.firmwareUpgradeDelayTime = firmwareUpgradeDelayTime;
    }

    public int getFirmwareUpgradeDelayTimeExtended() {
        return firmwareUpgradeDelayTimeExtended;
    }

    public void setFirmwareUpgradeDelayTimeExtended(int firmwareUpgradeDelayTimeExtended) {
        this.firmwareUpgradeDelayTimeExtended = firmwareUpgradeDelayTimeExtended;
    }

    public int getSendFileTimeout() {
        return sendFileTimeout;
    }

    public void setSendFileTimeout(int sendFileTimeout) {
        this.sendFileTimeout = sendFileTimeout;
    }

    public int getFirmwareUpgradeTimeout() {
        return firmwareUpgradeTimeout;
    }

    public void setFirmwareUpgradeTimeout(int firmwareUpgradeTimeout) {
        this.firmwareUpgradeTimeout = firmwareUpgradeTimeout;
    }

    public int getRadioShutdownAfterFwUpgradeTimeout() {
        return radioShutdownAfterFwUpgradeTimeout;
    }

    public void setRadioShutdownAfterFwUpgradeTimeout(int radioShutdownAfterFwUpgradeTimeout) {
        this.radioShutdownAfterFwUpgradeTimeout = radioShutdownAfterFwUpgradeTimeout;
    }

    /**
     * @return the port of the file service the radio downloads from
     */
    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * @return the directory of the firmware and certificate files, below the file service's root
     */
    public String getCertificatePathDirectory() {
        return certificatePathDirectory;
    }

    public void setCertificatePathDirectory(String certificatePathDirectory) {
        this.certificatePathDirectory = certificatePathDirectory;
    }

    public boolean isSSLEnable() {
        return sslEnable;
    }

    public void setSSLEnable(boolean sslEnable) {
        this.sslEnable = sslEnable;
    }
}
