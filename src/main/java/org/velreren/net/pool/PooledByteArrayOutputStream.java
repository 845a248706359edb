/*
 * A ByteArrayOutputStream whose backing array is borrowed from a ByteArrayPool and handed back on
 * close. Every write first calls ensureCapacity. That method swaps in a larger pooled array,
 * copies the bytes written so far and returns the old array. The superclass write then always
 * finds room.
 */
package org.velreren.net.pool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {
    /** Default byte array size */
    private static final int DEFAULT_SIZE = 256;
    private final ByteArrayPool pool;

    public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        // The requested size is raised to at least 256, and the pool may hand back an even larger
        // array.
        this.buf = pool.getBuf(Math.max(size, DEFAULT_SIZE));
    }

    @Override
    public void close() throws IOException {
        pool.returnBuf(buf);
        // Nulling buf makes a later finalize pass null to returnBuf, which ignores it.
        buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        pool.returnBuf(buf);
    }

    /**
     * Reallocates the buffer if need be to accommodate the value requested
     * by the arg
     * @param i The size requested
     */
    private void ensureCapacity(int i) {
        if (count + i > buf.length) {
            // Doubling the required size limits how often this runs: with count 200 and a 100-byte
            // write, 300 exceeds 256, so a 600-byte array is requested.
            byte[] newbuf = pool.getBuf((count + i) * 2);
            System.arraycopy(buf, 0, newbuf, 0, count);
            pool.returnBuf(buf);
            buf = newbuf;
        }
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }
}
