/*
 * Base handler whose defaults do nothing and never offer stored credentials; engines subclass it
 * through the protected constructor.
 */
package com.iqiyi.falcon.webkit;

/** Answers a server's HTTP authentication request. */
public class HttpAuthHandler {
    protected HttpAuthHandler() {
    }

    public boolean useHttpAuthUsernamePassword() {
        return false;
    }

    public void cancel() {
    }

    public void proceed(String username, String password) {
    }
}
