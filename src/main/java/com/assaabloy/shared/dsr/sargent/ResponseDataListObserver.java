/*
 * Lets an observer that collects many values be used wherever a single value is expected.
 */
package com.assaabloy.shared.dsr.sargent;

import java.util.List;

/**
 * A response observer that gathers the values of one or more replies.
 *
 * @param <T> the type of each value
 */
public interface ResponseDataListObserver<T> extends ResponseDataObserver<List<T>> {

    List<T> getValues();

    /**
     * The single value is the whole list from getValues.
     */
    @Override
    default List<T> getValue() {
        return getValues();
    }
}
