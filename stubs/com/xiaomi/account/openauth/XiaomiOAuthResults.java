/* Stand-in for the Xiaomi account OAuth SDK's answer; see XiaomiOAuthorize. */
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {

    private final String accessToken;
    private final int errorCode;

    public XiaomiOAuthResults(String accessToken, int errorCode) {
        this.accessToken = accessToken;
        this.errorCode = errorCode;
    }

    public boolean hasError() {
        return errorCode != 0;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
