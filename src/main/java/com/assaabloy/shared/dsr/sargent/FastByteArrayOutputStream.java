/*
 * Collects written bytes in an array that grows as needed, and exposes them as a
 * ByteArrayInputStream over that same array.
 */
package com.assaabloy.shared.dsr.sargent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * An unsynchronized byte buffer whose written bytes can be read back without a copy, also after
 * it was closed.
 */
public class FastByteArrayOutputStream extends OutputStream {

    /**
     * Starts at 1024 bytes; only the first size bytes hold data.
     */
    private byte[] buffer = new byte[1024];

    private int size;

    @Override
    public void write(int b) {
        ensureCapacity(size + 1);
        buffer[size++] = (byte) b;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        ensureCapacity(size + len);
        System.arraycopy(b, off, buffer, size, len);
        size += len;
    }

    private void ensureCapacity(int capacity) {
        if (capacity > buffer.length) {
            // Grows to at least double the current length. With 1024 bytes and a write needing
            // 1500, the new length is max(1500, 2048) = 2048.
            buffer = Arrays.copyOf(buffer, Math.max(capacity, buffer.length * 2));
        }
    }

    /**
     * @return a stream over every byte written so far
     */
    public InputStream getInputStream() {
        return new ByteArrayInputStream(buffer, 0, size);
    }
}
