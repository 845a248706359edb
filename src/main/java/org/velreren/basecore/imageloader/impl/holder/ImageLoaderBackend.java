package org.velreren.basecore.imageloader.impl.holder;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of the bitmaps a loader has delivered, keyed by url. Its size is counted in bytes
 * and is an eighth of the heap the VM allows.
 */
public class ImageLoaderBackend {

    /**
     * The cap is worked out in long and clipped to int, because LruCache takes an int and
     * maxMemory is Long.MAX_VALUE when the VM sets no limit. For example, a 256 MB heap gives a 32
     * MB cache.
     */
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Counting bytes rather than entries keeps this in step with the byte cap. A
                    // bitmap larger than the whole cap is evicted as soon as it is put.
                    return value.getByteCount();
                }
            };

    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
