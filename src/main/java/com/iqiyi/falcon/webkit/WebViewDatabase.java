/*
 * Pairs a query with a clear for each of three stores (saved passwords, HTTP authentication
 * credentials and form data), all left to the engine to implement.
 */
package com.iqiyi.falcon.webkit;

/** Saved form data and HTTP authentication credentials. */
public abstract class WebViewDatabase {
    public abstract boolean hasUsernamePassword();

    public abstract void clearUsernamePassword();

    public abstract boolean hasHttpAuthUsernamePassword();

    public abstract void clearHttpAuthUsernamePassword();

    public abstract boolean hasFormData();

    public abstract void clearFormData();
}
