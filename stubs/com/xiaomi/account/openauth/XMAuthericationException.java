/* Stand-in for the Xiaomi account OAuth SDK's authentication error; see XiaomiOAuthorize. */
package com.xiaomi.account.openauth;

public class XMAuthericationException extends Exception {

    public XMAuthericationException(String message) {
        super(message);
    }
}
