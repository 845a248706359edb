/*
 * Parses a URL or bare query string of key=value pairs joined by & into an unmodifiable map with
 * URL-decoded values.
 */
package org.velreren.android.pingback.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个简单的只应用于解析 A=B&C=D 式的键值对
 */
public class QueryParser {

    private static String decodeValue(String value) {
        String decodedValue;
        try {
            // Every Java platform must support UTF-8, so the raw-value fallback is not expected to
            // run; URLDecoder also turns + into a space.
            decodedValue = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // ignored
            decodedValue = value;
        }
        return decodedValue;
    }

    /**
     * 把 url 或 queryString 转换为 Map<String, String> 对象
     *
     * @param url      URL 或者是 queryString(形如 A=B&C=D 格式)
     * @return         键值对列表
     */
    @NonNull
    public static Map<String, String> parseQuery(String url) {
        Map<String, String> paramsMap;
        if (TextUtils.isEmpty(url)) {
            paramsMap = Collections.emptyMap();
        } else {
            int equalSignIndex = url.indexOf('=');
            int questionMarkIndex = url.indexOf('?');
            String query = url;
            // The text after '?' is used only when the first '=' comes after the first '?':
            // "path?a=1&b=x+y" gives {a=1, b=x y}, while "a=1?b" is parsed whole, mapping a to
            // "1?b".
            if (questionMarkIndex >= 0 && equalSignIndex > questionMarkIndex) {
                query = url.substring(questionMarkIndex + 1);
            }
            final String[] pairs = query.split("&");
            // String.split drops trailing empty strings, so input made only of '&' yields no pairs
            // and an empty map.
            if (pairs.length > 0) {
                paramsMap = new HashMap<>(pairs.length);
                for (String pair : pairs) {
                    // Splitting at the first '=' keeps later ones in the value, so "k=a=b" maps k
                    // to "a=b"; pairs without '=' or with an empty key are skipped, keys are not
                    // decoded, and a repeated key keeps its last value.
                    final String[] keyValue = pair.split("=", 2);
                    if (keyValue.length == 2 && !TextUtils.isEmpty(keyValue[0])) {
                        paramsMap.put(keyValue[0], decodeValue(keyValue[1]));
                    }
                }
                paramsMap = Collections.unmodifiableMap(paramsMap);
            } else {
                paramsMap = Collections.emptyMap();
            }
        }
        return paramsMap;
    }
}
