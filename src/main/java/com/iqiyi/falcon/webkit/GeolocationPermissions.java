/*
 * Abstract per-origin geolocation store the engine implements; queries answer later through
 * ValueCallback, while changes return nothing.
 */
package com.iqiyi.falcon.webkit;

import java.util.Set;

/** The origins allowed or denied geolocation. */
public abstract class GeolocationPermissions {

    /**
     * Handed to onGeolocationPermissionsShowPrompt; invoking it answers that origin's prompt.
     */
    public interface Callback {
        void invoke(String origin, boolean allow, boolean retain);
    }

    public abstract void getOrigins(ValueCallback<Set<String>> callback);

    public abstract void getAllowed(String origin, ValueCallback<Boolean> callback);

    public abstract void clear(String origin);

    public abstract void allow(String origin);

    public abstract void clearAll();
}
