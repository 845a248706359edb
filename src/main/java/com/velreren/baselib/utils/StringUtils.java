/*
 * Offers static string helpers built around one null rule: null, empty text and the word "null" in
 * any letter case all count as empty. The emptiness test, the encoders and the default-value
 * helpers follow that rule. The parse and encode helpers log failures through ExceptionUtils and
 * fall back instead of throwing. Each thread also keeps its own ParamBuffer of capacity 256.
 */
package com.velreren.baselib.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;

/**
 * A wrapper class for common string operations.
 */
public final class StringUtils {

    /**
     * Each thread lazily gets its own buffer on its first get(), so threads do not share an
     * instance.
     */
    private static final ThreadLocal<ParamBuffer> builderHolder = new ThreadLocal<ParamBuffer>() {
        protected ParamBuffer initialValue() {
            return createBuffer();
        }

        protected ParamBuffer createBuffer() {
            return new ParamBuffer(256, "appendParam");
        }
        ;
    };

    public static String urlEncode(String value) {
        // Uses the charset-less URLEncoder form, which relies on the platform default encoding;
        // urlEncodeUtf8 names UTF-8 explicitly.
        return isNullOrEmpty(value) ? "" : URLEncoder.encode(value);
    }

    public static boolean isNullOrEmpty(String value) {
        // The length check means toLowerCase runs only on four-character strings. For example,
        // "Null" has length 4 and lowercases to "null", so it counts as empty.
        return value == null || "".equals(value) || "null".equals(value)
                || value.length() == 4 && value.toLowerCase().equals("null");
    }

    public static boolean isNotEmpty(String value) {
        return !isNullOrEmpty(value);
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String trimToEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    public static String valueOrDefault(Object _obj, String _defaultValue) {
        // String.valueOf(null) yields "null", which is not empty, so a null object returns "null".
        // The default is returned only when the object's text is empty.
        if (!TextUtils.isEmpty(String.valueOf(_obj))) {
            return String.valueOf(_obj);
        }
        return _defaultValue;
    }

    public static int toIntOrDefault(Object _obj, int _defaultValue) {
        int rt = _defaultValue;
        if (_obj != null) {
            try {
                // Non-numeric text such as "12a" throws, gets logged, and leaves the default in
                // place.
                rt = Integer.parseInt(String.valueOf(_obj));
            } catch (Exception e) {
                ExceptionUtils.printStackTrace(e);
            }
        }

        return rt;
    }

    public static String toText(Object msg) {
        String text = null;
        // Elements are joined with no separator, so {1, null} becomes "1null".
        if (msg instanceof Object[]) {
            final StringBuilder sb = new StringBuilder();
            final Object[] arr = (Object[]) msg;
            for (Object e : arr) {
                sb.append(String.valueOf(e));
            }
            text = sb.toString();
        } else if (msg instanceof Collection<?>) {
            final StringBuilder sb = new StringBuilder();
            final Collection<?> it = (Collection<?>) msg;
            for (Object ele : it) {
                sb.append(String.valueOf(ele));
            }
            text = sb.toString();
        } else {
            text = String.valueOf(msg);
        }
        return text;
    }

    /**
     * @see StringUtils#urlEncode(String)
     */
    public static String urlEncodeUtf8(String value) {
        String encoded = value;
        try {
            // If UTF-8 were unsupported, the catch leaves the original value to be returned
            // unencoded.
            encoded = isNullOrEmpty(value) ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ExceptionUtils.printStackTrace(e);
        }
        return encoded;
    }
}
