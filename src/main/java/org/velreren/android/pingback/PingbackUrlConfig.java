/*
 * Holds process-wide pingback URL settings: a default destination, parameter appenders keyed by a
 * URL's path, and a separate network-security appender. Lookups reduce a URL to its path key with
 * getUrlKey. When no appender is registered for that key, they fall back to the one stored under
 * EMPTY_KEY. The maps and fields are plain and unsynchronized.
 */
package org.velreren.android.pingback;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.velreren.android.pingback.internal.log.PingbackLog;
import org.velreren.android.pingback.filter.PingbackFilter;

public class PingbackUrlConfig
{
    /**
     * Marks the default appender and is also the key getUrlKey returns for an empty URL.
     */
    private static final String EMPTY_KEY = "";
    private static volatile PingbackUrlConfig instance;

    /**
     * Appenders keyed by path, not by full URL, so one path on different hosts shares an entry.
     */
    private final Map<String, PingbackFilter> parameterAppenders = new HashMap<>(4);
    private PingbackFilter networkSecurityAppender;

    /**
     * 默认的网络请求地址
     */
    private String defaultUrl = null;

    public
    static PingbackUrlConfig getInstance() {
        if (instance == null) {
            synchronized (PingbackUrlConfig.class) {
                if (instance == null) {
                    instance = new PingbackUrlConfig();
                }
            }
        }

        return instance;
    }

    /**
     * 本地配置默认请求地址
     *
     * @param defaultPingbackUrl
     *            发送Pingback的地址
     */
    public void setDefaultUrl(String defaultPingbackUrl) {
        this.defaultUrl = defaultPingbackUrl;
    }

    /**
     * 设置默认的参数拼接器
     * @param parameter 参数拼接器
     */
    public void setDefaultParameterAppender(PingbackFilter parameter) {
        // Unlike setParameterAppender, this accepts null, which leaves no default for
        // getParameterAppender to fall back to.
        parameterAppenders.put(EMPTY_KEY, parameter);
    }

    /**
     * 为某一个地址的Pingback设置参数拼接器
     *
     * @param pingbackUrl 某一个地址
     * @param parameter 参数拼接器
     */
    public
    void setParameterAppender(String pingbackUrl, PingbackFilter parameter) {
        if (!TextUtils.isEmpty(pingbackUrl) && parameter != null) {
            parameterAppenders.put(getUrlKey(pingbackUrl), parameter);
        }
    }

    /**
     * 设置特殊的网络环境安全拼接器
     *
     * @param networkSecurityParameterAppender 网络环境安全拼接器
     */
    public void setNetworkSecurityParameterAppender(PingbackFilter networkSecurityParameterAppender) {
        this.networkSecurityAppender = networkSecurityParameterAppender;
    }

    @Nullable
    public PingbackFilter getNetworkSecurityParameterAppender() {
        return networkSecurityAppender;
    }

    @Nullable
    PingbackFilter getParameterAppender(String pingbackUrl) {
        String key = getUrlKey(pingbackUrl);
        // An unregistered path falls back to the default appender, which may itself be null.
        if (TextUtils.isEmpty(key) || !parameterAppenders.containsKey(key)) {
            key = EMPTY_KEY;
        }

        return parameterAppenders.get(key);
    }

    String getDefaultUrl() {
        // When logging is enabled, a missing URL throws. Otherwise a built-in fallback is written
        // into defaultUrl, so later calls return it without this check.
        if (TextUtils.isEmpty(defaultUrl)) {
            if (PingbackLog.isEnabled()) {
                throw new RuntimeException("Pingback Default url not set!");
            } else {
                // 兜底的默认地址
                defaultUrl = "http://msg.collector.example/v5/alt/act";
            }
        }

        return defaultUrl;
    }

    @VisibleForTesting
    String getUrlKey(String url) {
        String key;

        if (TextUtils.isEmpty(url)) {
            key = EMPTY_KEY;
        } else {
            int doubleSlashIndex = url.indexOf("://");
            if (doubleSlashIndex < 0) {
                doubleSlashIndex = 0;
            } else {
                doubleSlashIndex += 3; // "://"
            }
            int length = url.length();
            int firstSlashIndex = url.indexOf('/', doubleSlashIndex);
            if (firstSlashIndex < 0 || firstSlashIndex == length - 1) {
                key = String.valueOf('/');
            } else {
                int end = url.indexOf('?', doubleSlashIndex);
                end = end >= 0 ? Math.max(end, firstSlashIndex + 1) : length;
                int parameterNum = end - firstSlashIndex;
                switch (parameterNum) {
                    case 1:
                        key = String.valueOf('/');
                        break;
                    default:
                        key = url.substring(firstSlashIndex, end);
                }
            }
        }

        return key;
    }
}
