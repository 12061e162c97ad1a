/*
 * Because the ordinal is what is stored, reordering or inserting constants changes the meaning of
 * stored values.
 */
package com.assaabloy.shared.dsr.sargent.model;

/**
 * How a prox reader authenticates to a card application. The position is the value stored in the
 * descriptor.
 */
public enum ProxReaderAuthenticationMode {
    PROXREADERAUTHENTICATIONMODE_NONE,
    PROXREADERAUTHENTICATIONMODE_ISO,
    PROXREADERAUTHENTICATIONMODE_NATIVE
}
