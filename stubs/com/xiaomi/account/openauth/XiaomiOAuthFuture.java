/* Stand-in for the Xiaomi account OAuth SDK's pending answer; see XiaomiOAuthorize. */
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

public interface XiaomiOAuthFuture<V> {

    /** Blocks until the user has answered. */
    V getResult() throws OperationCanceledException, IOException, XMAuthericationException;
}
