/*
 * The ordinals are PLAIN 0, MACED 1 and ENCIPHERED 2. A constant added anywhere but the end would
 * shift the stored values.
 */
package com.assaabloy.shared.dsr.sargent.model;

/**
 * How card file data travels to a prox reader: in plain, with a MAC, or enciphered. The position
 * is the value stored in the descriptor.
 */
public enum ProxReaderCommunicationMode {
    PROXREADERCOMMUNICATIONMODE_PLAIN,
    PROXREADERCOMMUNICATIONMODE_MACED,
    PROXREADERCOMMUNICATIONMODE_ENCIPHERED
}
