package org.velreren.net.pool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Every pooled buffer is in both lists: lruList in return order, sizeSortedList in ascending
 * length. currentSize is the sum of their lengths, and every change must keep all three in step.
 */
public class ByteArrayPool {
    /** The buffer pool, arranged both by last use and by buffer size */
    private List<byte[]> lruList;
    private List<byte[]> sizeSortedList;
    /** The total size of the buffers in the pool */
    private int currentSize;

    /**
     * Maximum total size of the buffers kept in the pool.
     * A pool should not grow larger than this.
     */
    private final int sizeLimit;

    /** Compares two byte arrays by size */
    protected static final Comparator<byte[]> comparator = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] o, byte[] o1) {
            return compareBuffers(o, o1);
        }

        public int compareBuffers(byte[] lhs, byte[] rhs) {
            return lhs.length - rhs.length;
        }

    };

    public ByteArrayPool(int sizeLimit) {
        this.lruList = new LinkedList<>();
        this.sizeSortedList = new ArrayList<>(64);
        this.currentSize = 0;
        this.sizeLimit = sizeLimit;
    }
    /**
     * Obtains a buffer of at least the given size
     * @param len The size of the buffer to be obtained
     * @return a buffer of at least the given size, fresh from the pool if possible.
     */
    public synchronized byte[] getBuf(int len) {
        // The list is ascending, so the first match is the smallest buffer that fits. The array
        // returned may be longer than len.
        for (int i = 0; i < sizeSortedList.size(); i++) {
            byte[] buf = sizeSortedList.get(i);
            if (buf.length >= len) {
                currentSize -= buf.length;
                sizeSortedList.remove(i);
                lruList.remove(buf);
                return buf;
            }
        }
        return new byte[len];
    }

    /**
     * Returns a buffer to the pool
     * @param buf Buffer returned to the pool
     */
    public synchronized void returnBuf(byte[] buf) {
        // A buffer larger than the whole limit is never kept, since trimming would evict it at
        // once.
        if (buf == null || buf.length > sizeLimit) {
            return;
        }
        lruList.add(buf);
        // A miss gives -(insertion point) - 1, which is turned back into the insertion point. For
        // example, with lengths [256, 1024], returning 512 gives -2, so pos is 1.
        int pos = Collections.binarySearch(sizeSortedList, buf, comparator);
        if (pos < 0) {
            pos = -pos - 1;
        }
        sizeSortedList.add(pos, buf);
        currentSize += buf.length;
        trimToSize();
    }

    /**
     * Removes the least recently returned buffers until the pool is within its size limit
     */
    private synchronized void trimToSize() {
        // The oldest returned buffers are evicted first, whatever their size.
        while (currentSize > sizeLimit) {
            byte[] buf = lruList.remove(0);
            sizeSortedList.remove(buf);
            currentSize -= buf.length;
        }
    }
}
