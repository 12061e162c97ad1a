package com.assaabloy.shared.dsr.sargent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DeepCopy class to create Deep copy of object.
 * @param <T> type of the copied object
 */
public class DeepCopy<T> {

    private static final Logger LOGGER = LogManager.getLogger(DeepCopy.class);

    /**
     * This method creates deep copy of object tree.
     *
     * @param obj object pointer
     * @return new deep copy object, or null if serialization fails
     */
    @SuppressWarnings("unchecked")
    public T copy(T obj) {

        try {
            try (FastByteArrayOutputStream fbos = new FastByteArrayOutputStream()) {

                // The output stream is closed before reading, so all buffered bytes reach the
                // buffer that the input stream reads from.
                try (ObjectOutputStream out = new ObjectOutputStream(fbos)) {
                    out.writeObject(obj);
                    out.flush();
                }
                try (ObjectInputStream in = new ObjectInputStream(fbos.getInputStream())) {
                    return (T) in.readObject();
                }
            }
        } catch (IOException ioException) {
            LOGGER.error("IOException :{}", ioException);
        } catch (ClassNotFoundException cnfe) {
            LOGGER.error("ClassNotFoundException :{}", cnfe);
        }
        // Reached only after a logged failure, such as a non-serializable member or an unknown
        // class.
        return null;
    }
}
