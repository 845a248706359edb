/*
 * Builds query strings. buildRequestUrl stamps a URL with an attempt count and the current time.
 * mergeParams overwrites values for keys already present as "?key=" or "&key=" and collects the
 * others. appendParams joins the collected pairs as key=value and attaches them after "?" or "&".
 * Values are inserted as given, with no URL encoding.
 */
package org.velreren.net.pool;

import android.text.TextUtils;

import java.util.LinkedHashMap;

public class UrlParamUtils {

    /**
     * 将{@code req_sn}和{@code req_times}参数动态拼接到请求URL后面
     * @param executionCount 当前请求URL执行次数
     */
    public static String buildRequestUrl(String url, int executionCount) {
        // LinkedHashMap keeps req_times ahead of req_sn when both get appended.
        LinkedHashMap<String, String> parameterMap = new LinkedHashMap<String, String>();
        parameterMap.put("req_times", String.valueOf(executionCount));
        parameterMap.put("req_sn", String.valueOf(System.currentTimeMillis()));
        return mergeParams(url, parameterMap);
    }

    /**
     * 将给定参数译入指定url,url是否存在对应参数键,替换存在的参数值,append不存在的键值对到url
     * @return 追加完参数的url
     */
    public static String mergeParams(String url, LinkedHashMap<String, String> parameterMap) {
        if (url == null || parameterMap == null) {
            return url;
        }
        LinkedHashMap<String, String> appendMap = new LinkedHashMap<String, String>();
        String parameterOccurrence = "";
        for (String parameterName : parameterMap.keySet()) {
            if (parameterName == null) {
                continue;
            }
            parameterOccurrence = "?" + parameterName + "=";
            if (url.contains(parameterOccurrence)) {
                // "\\" escapes the regex "?", and "([^&]+|)" matches the old value up to the next
                // "&" or an empty value. For example, "a?req_times=1&x=2" with 3 becomes
                // "a?req_times=3&x=2".
                url = url.replaceAll("\\" + parameterOccurrence + "([^&]+|)", parameterOccurrence
                        + parameterMap.get(parameterName));
                continue;
            }
            parameterOccurrence = "&" + parameterName + "=";
            if (url.contains(parameterOccurrence)) {
                // "&" needs no regex escape, so the pattern is used as is.
                url = url.replaceAll(parameterOccurrence + "([^&]+|)", parameterOccurrence
                        + parameterMap.get(parameterName));
                continue;
            }
            appendMap.put(parameterName, parameterMap.get(parameterName));
        }
        url = appendParams(url, appendMap);
        return url;
    }

    /**
     * @return 追加完参数的url
     */
    public static String appendParams(String url, LinkedHashMap<String, String> parameterMap) {
        String appendStr = "";
        if (parameterMap != null) {
            for (String parameterName : parameterMap.keySet()) {
                if (!TextUtils.isEmpty(parameterName)) {
                    appendStr += parameterName + "=" + parameterMap.get(parameterName) + "&";
                }
            }
        }
        // Removes the trailing "&" left by the loop: "a=1&b=2&" becomes "a=1&b=2".
        int lastIndexOfDivider = appendStr.lastIndexOf("&");
        if (lastIndexOfDivider >= 0 && "&".length() + lastIndexOfDivider == appendStr.length()) {
            appendStr = appendStr.substring(0, lastIndexOfDivider);
        }
        // If there is nothing to append, or the url is null or empty, the url comes back
        // unchanged.
        if (!TextUtils.isEmpty(appendStr) && !TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                // "h/p?" or "h/p?x=1&" gets the pairs directly, "h/p?x=1" gets "&" first, and
                // "h/p" gets "?" first.
                if (!url.endsWith("?") && !url.endsWith("&")) {
                    url += "&" + appendStr;
                } else {
                    url += appendStr;
                }
            } else {
                url += "?" + appendStr;
            }
        }
        return url;
    }

}
