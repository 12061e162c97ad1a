package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.response.UpstreamDataField;

import java.util.List;

/**
 * Reads one value of type T from all the fields of a HASDATA reply together.
 *
 * @param <T> the type of the value read
 */
public interface UpstreamDataFieldsParser<T> {

    void loadFromByteArray(List<UpstreamDataField> fields);

    /**
     * @return the value read last, null before any
     */
    T getValue();
}
