package org.velreren.basecore.imageloader.gif.decoder;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Makes the queues of the decoder's object pools.
 */
class QueueFactory {

    /**
     * size only sets the starting capacity; the queue grows past it and does not accept null
     * elements.
     */
    static <T> Queue<T> newQueue(int size) {
        return new ArrayDeque<T>(size);
    }
}
