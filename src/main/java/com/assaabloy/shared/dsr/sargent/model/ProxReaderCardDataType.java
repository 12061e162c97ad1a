/*
 * The ordinals run from 0 for CSN to 3 for FILE_DATA, so the order of the constants must stay
 * fixed.
 */
package com.assaabloy.shared.dsr.sargent.model;

/**
 * What a prox reader slot reads from the card: its serial number, its access control (PACS) data,
 * a sector, or an application file. The position is the value stored in the descriptor.
 */
public enum ProxReaderCardDataType {
    PROXREADERCARDDATATYPE_CSN,
    PROXREADERCARDDATATYPE_PACS,
    PROXREADERCARDDATATYPE_SECTOR_DATA,
    PROXREADERCARDDATATYPE_FILE_DATA
}
