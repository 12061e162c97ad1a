/*
 * Adds a typed reply value to the ASN observer contract.
 */
package com.assaabloy.shared.dsr.sargent;

/**
 * An ASN response observer whose reply carries a value.
 *
 * @param <T> the type of the value
 */
public interface ResponseAsnDataObserver<T> extends ResponseObserverAns {

    T getValue();
}
