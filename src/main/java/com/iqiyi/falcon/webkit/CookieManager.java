/*
 * Abstract cookie store that the active engine implements. The static getInstance asks
 * WebViewFactory for the provider on every call and caches nothing, so it always reflects
 * whichever provider the factory holds at that moment. Operations that may finish later come in a
 * plain form and a ValueCallback form.
 */
package com.iqiyi.falcon.webkit;

/** The cookies of all WebViews; getInstance gives the one the current provider keeps. */
public abstract class CookieManager {

    public static CookieManager getInstance() {
        return WebViewFactory.getProvider().getCookieManager();
    }

    public abstract void setAcceptCookie(boolean accept);

    public abstract boolean acceptCookie();

    public abstract void setAcceptThirdPartyCookies(WebView webview, boolean accept);

    public abstract boolean acceptThirdPartyCookies(WebView webview);

    /**
     * The file-scheme cookie switches are protected hooks; nothing in this class exposes them
     * publicly.
     */
    protected abstract boolean allowFileSchemeCookiesImpl();

    protected abstract void setAcceptFileSchemeCookiesImpl(boolean accept);

    public abstract void setCookie(String url, String value);

    public abstract void setCookie(String url, String value, ValueCallback<Boolean> callback);

    public abstract String getCookie(String url);

    public abstract String getCookie(String url, boolean privateBrowsing);

    public abstract void removeSessionCookie();

    public abstract void removeSessionCookies(ValueCallback<Boolean> callback);

    public abstract void removeAllCookie();

    public abstract void removeAllCookies(ValueCallback<Boolean> callback);

    public abstract boolean hasCookies();

    public abstract boolean hasCookies(boolean privateBrowsing);

    public abstract void removeExpiredCookie();

    public abstract void flush();
}
