package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.model.ProxReaderAuthenticationAlgorithm;
import com.assaabloy.shared.dsr.sargent.model.ProxReaderAuthenticationMode;
import com.assaabloy.shared.dsr.sargent.model.ProxReaderCardDataType;
import com.assaabloy.shared.dsr.sargent.model.ProxReaderCardType;
import com.assaabloy.shared.dsr.sargent.model.ProxReaderCommunicationMode;
import com.assaabloy.shared.dsr.sargent.model.ProxReaderDiversificationAlgorithm;

/**
 * One slot of a prox reader's descriptor table: which cards the slot reads and how. Every field
 * may be null, meaning the descriptor leaves it out.
 */
public class ProxDescriptorTableRecord extends LogRecord {

    private Integer slotNumber;

    private ProxReaderCardType cardType;

    private ProxReaderCardDataType cardDataType;

    /**
     * The allowable lengths map as hex; no descriptor item carries it yet.
     */
    private String allowableMap;

    private String applicationId;

    private ProxReaderAuthenticationMode authenticationMode;

    private ProxReaderAuthenticationAlgorithm authenticationAlgorithm;

    private String keyOid;

    private Integer keyNumber;

    private ProxReaderDiversificationAlgorithm diversificationAlgorithm;

    private String diversificationVector;

    private ProxReaderCommunicationMode communicationMode;

    private Integer fileNumber;

    private Integer fileOffset;

    private Integer fileLength;

    private Integer maskBegin;

    private Integer maskCount;

    private Integer shiftDirection;

    private Integer shiftCount;

    private Integer reverse;

    private Integer special;

    private String pivFields;

    private Integer forceSentinel;

    private Integer s37BitAddSentinel;

    private Integer showIndicator;

    public Integer getSlotNumber() {
        return slotNumber;
    }

    public void setSlotNumber(Integer slotNumber) {
        this.slotNumber = slotNumber;
    }

    public ProxReaderCardType getCardType() {
        return cardType;
    }

    public void setCardType(ProxReaderCardType cardType) {
        this.cardType = cardType;
    }

    public ProxReaderCardDataType getCardDataType() {
        return cardDataType;
    }

    public void setCardDataType(ProxReaderCardDataType cardDataType) {
        this.cardDataType = cardDataType;
    }

    public void setAllowableMap(String allowableMap) {
        this.allowableMap = allowableMap;
    }

    /**
     * @return hex, as entered: the descriptor carries it byte-reversed
     */
    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public ProxReaderAuthenticationMode getAuthenticationMode() {
        return authenticationMode;
    }

    public void setAuthenticationMode(ProxReaderAuthenticationMode authenticationMode) {
        this.authenticationMode = authenticationMode;
    }

    public ProxReaderAuthenticationAlgorithm getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
    }

    public void setAuthenticationAlgorithm(ProxReaderAuthenticationAlgorithm authenticationAlgorithm) {
        this.authenticationAlgorithm = authenticationAlgorithm;
    }

    /**
     * @return hex
     */
    public String getKeyOid() {
        return keyOid;
    }

    public void setKeyOid(String keyOid) {
        this.keyOid = keyOid;
    }

    public Integer getKeyNumber() {
        return keyNumber;
    }

    public void setKeyNumber(Integer keyNumber) {
        this.keyNumber = keyNumber;
    }

    public ProxReaderDiversificationAlgorithm getDiversificationAlgorithm() {
        return diversificationAlgorithm;
    }

    public void setDiversificationAlgorithm(ProxReaderDiversificationAlgorithm diversificationAlgorithm) {
        this.diversificationAlgorithm = diversificationAlgorithm;
    }

    /**
     * @return hex
     */
    public String getDiversificationVector() {
        return diversificationVector;
    }

    public void setDiversificationVector(String diversificationVector) {
        this.diversificationVector = diversificationVector;
    }

    public ProxReaderCommunicationMode getCommunicationMode() {
        return communicationMode;
    }

    public void setCommunicationMode(ProxReaderCommunicationMode communicationMode) {
        this.communicationMode = communicationMode;
    }

    public Integer getFileNumber() {
        return fileNumber;
    }

    public void setFileNumber(Integer fileNumber) {
        this.fileNumber = fileNumber;
    }

    public Integer getFileOffset() {
        return fileOffset;
    }

    public void setFileOffset(Integer fileOffset) {
        this.fileOffset = fileOffset;
    }

    public Integer getFileLength() {
        return fileLength;
    }

    public void setFileLength(Integer fileLength) {
        this.fileLength = fileLength;
    }

    public Integer getMaskBegin() {
        return maskBegin;
    }

    public void setMaskBegin(Integer maskBegin) {
        this.maskBegin = maskBegin;
    }

    public Integer getMaskCount() {
        return maskCount;
    }

    public void setMaskCount(Integer maskCount) {
        this.maskCount = maskCount;
    }

    public Integer getShiftDirection() {
        return shiftDirection;
    }

    public void setShiftDirection(Integer shiftDirection) {
        this.shiftDirection = shiftDirection;
    }

    public Integer getShiftCount() {
        return shiftCount;
    }

    public void setShiftCount(Integer shiftCount) {
        this.shiftCount = shiftCount;
    }

    public Integer getReverse() {
        return reverse;
    }

    public void setReverse(Integer reverse) {
        this.reverse = reverse;
    }

    public Integer getSpecial() {
        return special;
    }

    public void setSpecial(Integer special) {
        this.special = special;
    }

    /**
     * @return the PIV fields that special value 5 selects, as decimal numbers joined by '-', e.g. "1-2-3"
     */
    public String getPivFields() {
        return pivFields;
    }

    public void setPivFields(String pivFields) {
        this.pivFields = pivFields;
    }

    public Integer getForceSentinel() {
        return forceSentinel;
    }

    public void setForceSentinel(Integer forceSentinel) {
        this.forceSentinel = forceSentinel;
    }

    public Integer getS37BitAddSentinel() {
        return s37BitAddSentinel;
    }

    public void setS37BitAddSentinel(Integer s37BitAddSentinel) {
        this.s37BitAddSentinel = s37BitAddSentinel;
    }

    /**
     * @return 1 when a BLE slot shows the activity indicator
     */
    public Integer getShowIndicator() {
        return showIndicator;
    }

    public void setShowIndicator(Integer showIndicator) {
        this.showIndicator = showIndicator;
    }

    @Override
    public String toString() {
        return "ProxDescriptorTableRecord [slotNumber=" + slotNumber
                + ", cardType=" + cardType
                + ", cardDataType=" + cardDataType
                + ", applicationId=" + applicationId
                + ", authenticationMode=" + authenticationMode
                + ", authenticationAlgorithm=" + authenticationAlgorithm
                + ", keyOid=" + keyOid
                + ", keyNumber=" + keyNumber
                + ", diversificationAlgorithm=" + diversificationAlgorithm
                + ", diversificationVector=" + diversificationVector
                + ", communicationMode=" + communicationMode
                + ", fileNumber=" + fileNumber
                + ", fileOffset=" + fileOffset
                + ", fileLength=" + fileLength
                + ", maskBegin=" + maskBegin
                + ", maskCount=" + maskCount
                + ", shiftDirection=" + shiftDirection
                + ", shiftCount=" + shiftCount
                + ", reverse=" + reverse
                + ", special=" + special
                + ", pivFields=" + pivFields
                + ", forceSentinel=" + forceSentinel
                + ", s37BitAddSentinel=" + s37BitAddSentinel
                + ", showIndicator=" + showIndicator + "]";
    }
}
