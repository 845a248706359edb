/*
 * Keeps a Context together with two pools: one queue of plain objects and one of DecodeState
 * values. Both pools are static singletons, so every instance shares the same queues.
 */
package org.velreren.basecore.imageloader.gif.decoder;

import android.content.Context;

import java.util.Queue;

public class GifDrawableDecode {
    /**
     * Class.toString includes the "class " prefix before the fully qualified name, so the tag
     * reads "class org.velreren...GifDrawableDecode".
     */
    public static final String TAG = GifDrawableDecode.class.toString();

    static class ObjectPool {
        private final Queue<Object> objects = QueueFactory.newQueue(0);
    }

    static class ParserPool {
        private final Queue<DecodeState> states = QueueFactory.newQueue(0);
    }

    /**
     * Created once per class load; the constructor assigns these shared instances rather than
     * creating new pools.
     */
    private final static ObjectPool objectPoolInstance = new ObjectPool();
    private final static ParserPool parserPoolInstance = new ParserPool();

    private final Context context;
    private final ObjectPool objectPool;
    private final ParserPool parserPool;

    public GifDrawableDecode(Context context) {
        this.context = context;
        this.objectPool = objectPoolInstance;
        this.parserPool = parserPoolInstance;
    }

}
