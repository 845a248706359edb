/*
 * Measures how long successful image loads take and keeps one running average per loader type.
 * onStart records the start time under the MD5 digest of the URL. onFinish removes that entry and,
 * on success, folds the elapsed time into the matching average. A finish without a recorded start
 * is ignored. Both methods lock the pending-start map, so the averages and counts also change only
 * under that lock.
 */
package org.velreren.basecore.imageloader;

import android.os.SystemClock;
import android.util.Log;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ImageLoadTracker {
    public static final int LOADER_BY_LEGACY = 0x100;
    public static final int LOADER_BY_FRESCO = 0x200;
    public static final int LOADER_BY_GLIDE = 0x300;

    public static final String KEY_FOR_AVERAGE = "KEY_FOR_AVERAGE";

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private boolean debug = false;
    /**
     * url的MD5：开始时间
     */
    private final Map<String, Long> startTimes = new LinkedHashMap<String, Long>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            // This runs after each insertion, so when the thousandth pending start is added the
            // oldest one is dropped, and the map holds at most 999 entries.
            return size() >= 1000;
        }
    };

    private volatile float frescoAverageMs = 0f;
    private volatile float glideAverageMs = 0f;
    private volatile float legacyAverageMs = 0f;

    private volatile int frescoCount = 0;
    private volatile int glideCount = 0;
    private volatile int legacyCount = 0;

    public ImageLoadTracker() {
    }

    public void onStart(String url, int type) {
        String digest = md5(url);

        synchronized (startTimes) {
            // 已记录的请求不覆盖开始时间
            if (!startTimes.containsKey(digest)) {
                startTimes.put(digest, SystemClock.elapsedRealtime());
            }
        }
    }

    public void onFinish(String url, boolean success, int type) {
        String digest = md5(url);
        synchronized (startTimes) {
            Long startMs = startTimes.get(digest);
            if (startMs != null) {
                // The entry is removed on failure too, so a retried URL gets a fresh start time.
                startTimes.remove(digest);
            }

            if (success && startMs != null) {
                long costMs = SystemClock.elapsedRealtime() - startMs;
                // A type other than the three constants still clears the entry but updates no
                // average.
                if (type == LOADER_BY_FRESCO) {
                    frescoCount++;
                    // This is an incremental mean: with a first load of 100 ms and a second of 300
                    // ms, the second step gives 100*1/2 + 300/2 = 200 ms.
                    frescoAverageMs = (frescoAverageMs * (frescoCount - 1) / frescoCount) + costMs * 1f / frescoCount;

                    if (debug && frescoCount % 50 == 0) {
                        Log.e("ImageLoaderTracker", "" + frescoAverageMs);
                    }
                } else if (type == LOADER_BY_GLIDE) {
                    glideCount++;
                    glideAverageMs = (glideAverageMs * (glideCount - 1) / glideCount) + costMs * 1f / glideCount;
                } else if (type == LOADER_BY_LEGACY) {
                    legacyCount++;
                    legacyAverageMs = (this.legacyAverageMs * (legacyCount - 1) / legacyCount) + costMs * 1f / legacyCount;
                }
            }
        }
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the URL's UTF-8 bytes, or the URL itself if
     * digesting throws.
     */
    private static String md5(String url) {
        String result = url;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(url.getBytes("UTF-8"));
            byte[] bytes = digest.digest();
            int length = bytes.length;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                builder.append(HEX_DIGITS[(bytes[i] >> 4) & 0xf]);
                builder.append(HEX_DIGITS[bytes[i] & 0xf]);
            }
            result = builder.toString();
        } catch (Exception ignored) {
        }
        return result;
    }

}
