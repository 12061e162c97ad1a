/*
 * The ordinals are NONE 0, ICLASS 1, TDES_2KEY 2 and TDES_3KEY 3. The order must not change, since
 * the ordinal is what the descriptor keeps.
 */
package com.assaabloy.shared.dsr.sargent.model;

/**
 * How a prox reader derives a card's own key from the master key. The position is the value
 * stored in the descriptor: AES-128 diversification is 4.
 */
public enum ProxReaderDiversificationAlgorithm {
    PROXREADERDIVERSIFICATIONALGORITHM_NONE,
    PROXREADERDIVERSIFICATIONALGORITHM_ICLASS,
    PROXREADERDIVERSIFICATIONALGORITHM_TDES_2KEY,
    PROXREADERDIVERSIFICATIONALGORITHM_TDES_3KEY,
    PROXREADERDIVERSIFICATIONALGORITHM_AES_128
}
