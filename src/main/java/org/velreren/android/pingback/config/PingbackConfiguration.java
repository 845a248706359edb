/*
 * Reads pingback settings from PingbackPreferences and swaps missing or non-positive values for
 * defaults. The POST switch is read once and then served from a static cache.
 */
package org.velreren.android.pingback.config;

import android.content.Context;

import org.velreren.android.pingback.internal.PingbackPreferences;

public class PingbackConfiguration {

    private static final String KEY_USE_POST = "pingback_use_post";
    private static final String KEY_LIMIT_NUM = "pingback_limitNum";
    private static final String KEY_PINGBACK_SWITCH = "card_pingback";
    private static final String KEY_LIMIT_BODY_SIZE = "limit_body_size";

    private static final String TAG = "PingbackManager.PingbackConfiguration";

    /**
     * -1 means the value has not been read yet. After the first isUsePost call this holds the
     * stored value for the rest of the process, so later preference changes are not seen.
     */
    private static int usePostCache = -1;

    public static int getBodySizeLimit(Context context) {
        int reBodySize = PingbackPreferences.getInt(context, KEY_LIMIT_BODY_SIZE,
                        500);

        // The setting is stored in kilobytes and returned in bytes, so the default 500 becomes
        // 512000, and a stored 0 or negative value also ends as 512000.
        reBodySize = reBodySize * 1024;

        if (reBodySize <= 0)
            reBodySize = 500 * 1024;
        return reBodySize;
    }

    public static boolean isCardPingbackEnabled(Context context) {
        int sendTag = PingbackPreferences.getInt(context, KEY_PINGBACK_SWITCH, 1);
        return sendTag == 1;
    }

    public static int getLimitNum(Context context) {
        int limit = PingbackPreferences.getInt(context, KEY_LIMIT_NUM, 20);
        if (limit <= 0) {
            limit = 20;
        }
        return limit;
    }

    public static boolean isUsePost(Context context) {
        int usePost = usePostCache;
        if (usePost < 0) {
            usePost = PingbackPreferences.getInt(context, KEY_USE_POST, 1);
            usePostCache = usePost;
        }
        return usePost == 1;
    }
}
