package org.velreren.android.pingback.internal.util;

import android.text.TextUtils;

/**
 * URL checks for pingbacks.
 */
public class UrlUtils {

    /**
     * True for a null or empty URL.
     */
    public static boolean isEmpty(String url) {
        // Only emptiness is checked; the URL's form is not.
        return TextUtils.isEmpty(url);
    }
}
