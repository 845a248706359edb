package com.iqiyi.passportsdk.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The base parameters every passport request may carry (agent type, device id and the like). The
 * host sets them once at start; completeUrl and completeParams add them to a request.
 */
public class ParamsHelper {

    /**
     * Guarded by the class lock: every method that reads or writes it is static synchronized.
     */
    private static final Map<String, String> baseParams = new LinkedHashMap<>();

    public static synchronized void setBaseParams(Map<String, String> params) {
        // Replaces, never merges: a key absent from params is dropped, and null clears all.
        baseParams.clear();
        if (params != null) {
            baseParams.putAll(params);
        }
    }

    /**
     * Puts the base parameters into params; a value the caller already set is kept.
     */
    public static synchronized Map<String, String> completeParams(Map<String, String> params) {
        for (Map.Entry<String, String> e : baseParams.entrySet()) {
            // Only a missing key gets the base value. A key present with a null value keeps its
            // null.
            if (!params.containsKey(e.getKey())) {
                params.put(e.getKey(), e.getValue());
            }
        }
        // params is changed in place and also returned.
        return params;
    }

    /**
     * Appends the base parameters, URL-encoded, to the query of url.
     */
    public static synchronized String completeUrl(String url) {
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, String> e : baseParams.entrySet()) {
            // url must not be empty while base parameters are set, since charAt(-1) throws. With
            // base {x:1, y:2}, both "a" and "a?" become "a?x=1&y=2".
            char last = sb.charAt(sb.length() - 1);
            if (sb.indexOf("?") < 0) {
                sb.append('?');
            } else if (last != '?' && last != '&') {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    static String encode(String value) {
        try {
            // null is encoded as "". Form encoding turns a space into '+'.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not reached in practice.
            return value;
        }
    }
}
