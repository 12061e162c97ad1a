package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.response.UpstreamDataField;

import java.util.List;

/**
 * Reads a value of type T from the data of a lock reply and writes it back.
 *
 * @param <T> the type of the value read
 */
public interface FieldParser<T> {

    /**
     * @return the value read last, null before any
     */
    T getValue();

    void loadFromByteArray(byte[] data);

    /**
     * Reads the data of each field in turn; {@link #getValue()} then gives the value of the last.
     * Parsers whose value is made of several fields read them together instead.
     */
    default void loadFromUpstreamDataField(List<? extends UpstreamDataField> upstreamDataFields) {
        for (UpstreamDataField field : upstreamDataFields) {
            loadFromByteArray(field.getUpstreamData());
        }
    }

    byte[] toByteArray();
}
