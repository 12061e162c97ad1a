package com.assaabloy.shared.dsr.sargent;

/**
 * A response observer whose reply carries a value.
 *
 * @param <T> the type of the value
 */
public interface ResponseDataObserver<T> extends ResponseObserver {

    /**
     * @return the value of the reply, null before it came
     */
    T getValue();
}
