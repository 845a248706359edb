package org.velreren.net;

import android.text.TextUtils;

/**
 * The one setting that points the app's outgoing HTTP requests at another server: when the system
 * property {@value #PROPERTY} holds a base URL such as {@code http://127.0.0.1:8080}, every request
 * URL is rewritten to that base with the original host as the first path segment
 * ({@code https://host.example/a?b} becomes {@code http://127.0.0.1:8080/host.example/a?b}).
 * Unset, URLs are left as they are.
 */
public final class ServerOverride {

    public static final String PROPERTY = "app.server.override";

    private ServerOverride() {
    }

    public static String apply(String url) {
        String base = System.getProperty(PROPERTY);
        // The property is read on each call, so setting or clearing it takes effect on the next
        // request.
        if (TextUtils.isEmpty(base) || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        // A URL without a scheme, or one already on the base, is left alone, so applying twice
        // changes nothing.
        if (schemeEnd < 0 || url.startsWith(base)) {
            return url;
        }
        String rest = url.substring(schemeEnd + 3);
        // A trailing slash is dropped so the join has exactly one slash.
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/" + rest;
    }
}
