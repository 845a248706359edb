/*
 * Stand-in for the Xiaomi account OAuth SDK (com.xiaomi.account.openauth), which no registry
 * serves. A plain stand-in that lets the code run: there is no Xiaomi account service behind it,
 * so the future of a token request fails with an IOException, as the SDK does when the device
 * cannot reach that service.
 */
package com.xiaomi.account.openauth;

import android.app.Activity;

import java.io.IOException;

public class XiaomiOAuthorize {

    private long appId;
    private String redirectUrl;

    public XiaomiOAuthorize setAppId(long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetAccessToken(Activity activity) {
        return new XiaomiOAuthFuture<XiaomiOAuthResults>() {
            @Override
            public XiaomiOAuthResults getResult() throws IOException {
                throw new IOException("no Xiaomi account service for app " + appId + " (" + redirectUrl + ")");
            }
        };
    }
}
