package org.velreren.basecore.imageloader.impl.fresco;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Use an approximate heuristic to ration the available memory for the Fresco
 * bitmap cache.
 */
public class QYBitmapMemorySupplier implements Supplier<MemoryCacheParams> {

    /**
     * Caps the number of cached bitmaps regardless of the byte budget.
     */
    private static final int MAX_CACHE_ENTRIES = 256;
    /** The maxSizeBytes is set to the 2^31-1. */
    private static final int MAX_CACHE_ENTRY_SIZE = Integer.MAX_VALUE;

    /**
     * The eviction queue and per-entry size are left effectively unbounded, so only the total byte
     * size and entry count limit the cache.
     */
    private static final int MAX_EVICTION_QUEUE_SIZE = Integer.MAX_VALUE;

    private static final int MAX_EVICTION_QUEUE_ENTRIES = Integer.MAX_VALUE;

    private final ActivityManager mActivityManager;
    private float mMaxSizeMultiplier;

    private int computeMaxMemoryCacheSize() {
        // Size is in bytes
        int maxMemory = Math.min(mActivityManager.getMemoryClass() * (1024 * 1024), Integer.MAX_VALUE);

        // Tiers by heap class: under 32 MB gets 4 MB, 32 to 64 MB gets 6 MB, larger heaps get a
        // fraction. With a 128 MB class and the default 0.25 multiplier this yields 32 MB.
        if (maxMemory < 32 * (1024 * 1024)) {
            return 4 * (1024 * 1024);
        } else if (maxMemory < 64 * (1024 * 1024)) {
            // If we have 32-64 MB, use 6 MB
            return 6 * (1024 * 1024);
        } else {
            // On API 11 and later the result scales with the multiplier, so a multiplier above 1
            // can exceed the heap itself.
            if (Build.VERSION.SDK_INT < 11) {
                // Before API 11 a fixed 8 MB is used
                return 8 * 1024 * 1024;
            } else {
                // Otherwise the configured fraction of the heap is used
                return Math.round(maxMemory * mMaxSizeMultiplier);
            }
        }
    }

    /**
     * Constructs a new heuristic supplier with a 1/4 scale factor used for
     * control of the cache size.
     */
    public QYBitmapMemorySupplier(final Context context) {
        // A quarter of the heap class, applied only to heaps of 64 MB or more.
        this(context, .25f);
    }

    /**
     * Constructs a new heuristic supplier with an explicit cache size scale
     * factor.
     *
     * @param maxSizeMultiplier
     *            Proportion of heap to use for cache, for more detailed tuning
     */
    public QYBitmapMemorySupplier(final Context context, float maxSizeMultiplier) {
        mMaxSizeMultiplier = maxSizeMultiplier;
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public MemoryCacheParams createMemoryCacheParams() {
        return new MemoryCacheParams(computeMaxMemoryCacheSize(), MAX_CACHE_ENTRIES, MAX_CACHE_ENTRY_SIZE, MAX_EVICTION_QUEUE_SIZE,
                MAX_EVICTION_QUEUE_ENTRIES);
    }

    @Override
    public MemoryCacheParams get() {
        // Builds fresh params on every call, so a changed memory class is picked up whenever
        // Fresco asks again.
        return createMemoryCacheParams();
    }

}
